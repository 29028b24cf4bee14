/*
 * Drives the event detail screens under Robolectric and checks each outcome both on screen and in
 * the test server's stored event. Each test creates an event and a logged-in attendee, then opens
 * ActivityDetailNewAct, or ActivityDetailAct when the event has a link, with the event bean in the
 * Intent. The test then taps views and uses waitFor on server state or toasts, because replies
 * arrive asynchronously. Taps lead to started Intents, which are read back with shadowOf and,
 * where the next screen matters, used to build that screen in turn.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.ShowSingleImageActivity;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailCommentAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;

import org.junit.Test;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AttendDetailTest extends AttendBaseTest {

    @Test
    public void attendeeSeesLikesAndSharesAnEvent() throws Exception {
        // The returned id is used both to fetch the bean through the API and to look the event up
        // on the server side.
        String acid = event("Picnic");
        // The uid is kept so the like can be checked under this attendee on the server.
        String uid = attendee("ann@example.com");
        // opened with the event alone, as the notices and searches open it
        ActivityDetailNewAct act = Robolectric.buildActivity(ActivityDetailNewAct.class,
                new Intent(app(), ActivityDetailNewAct.class).putExtra("bean", api().getActivityInfo(acid).execute().body())).setup().get();
        // The texts come from the bean: "About Picnic" is the content that the event created under
        // the name "Picnic" carries.
        assertEquals("Picnic", text(act, R.id.tv_event_title));
        assertEquals("About Picnic", text(act, R.id.tv_content));
        assertEquals("Join", text(act, R.id.tv_join));

        // The like icon toggles: the first tap adds uid to the server's likes and the second
        // removes it, so these two waits must run in this order.
        act.findViewById(R.id.iv_like).performClick();
        waitFor(() -> server.event(acid).likes.contains(uid));
        act.findViewById(R.id.iv_like).performClick();
        waitFor(() -> server.event(acid).likes.isEmpty());

        // share is called directly with no view. The dialog fragment it shows is committed
        // asynchronously, so pending transactions are run before it is looked up by its "Share"
        // tag.
        act.share(null);
        act.getFragmentManager().executePendingTransactions();
        DialogFragment share = (DialogFragment) act.getFragmentManager().findFragmentByTag("Share");
        // The "more" option starts the system chooser, whose wrapped EXTRA_INTENT carries the
        // share text (API.SHARE_ACTIVITY_URL followed by the event id) and the title as subject.
        share.getDialog().findViewById(R.id.tv_more).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(API.SHARE_ACTIVITY_URL + acid, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Picnic", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void attendeeCommentsOnAnEvent() throws Exception {
        String acid = event("Picnic");
        attendee("ann@example.com");
        ActivityDetailNewAct act = Robolectric.buildActivity(ActivityDetailNewAct.class, detail(acid)).setup().get();
        act.findViewById(R.id.iv_comment).performClick();
        // The comment screen is started for a result, so its Intent is taken from the for-result
        // queue and used to build that screen.
        Intent next = shadowOf(act).getNextStartedActivityForResult().intent;
        ActivityDetailCommentAct comment = Robolectric.buildActivity(ActivityDetailCommentAct.class, next).setup().get();
        // Sending with an empty field only shows a toast; nothing reaches the server.
        comment.ok(null);
        assertEquals("Content cannot be empty!", ShadowToast.getTextOfLatestToast());

        ((EditText) comment.findViewById(R.id.et)).setText("Count me in");
        comment.ok(null);
        // The comment screen finishes after the server has accepted the comment, so waiting on
        // isFinishing puts the server check after the upload.
        waitFor(comment::isFinishing);
        assertEquals("Count me in", server.event(acid).comments.get(0).content);
        // Result code 1 is passed back to the detail screen, which then loads the comments; the
        // wait expects the list to hold exactly the new one.
        shadowOf(act).receiveResult(next, 1, null);
        ListView list = act.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter inflate a fresh row, so its text can be read
        // without laying out the list.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content);
        assertEquals("Count me in", row.getText().toString());

        // After logout, the same comment tap opens the login screen instead of the comment screen.
        prefs().setLogin(false);
        act.findViewById(R.id.iv_comment).performClick();
        assertEquals(login.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkedEventPageJumpsToItsCreatorAndComments() throws Exception {
        String acid = event("Gala");
        // A link on the event is what this test opens in the web page screen, which loads that URL
        // into its WebView.
        server.event(acid).link = "http://gala.example/page";
        attendee("ann@example.com");
        Activity bean = api().getActivityInfo(acid).execute().body();
        ActivityDetailAct act = Robolectric.buildActivity(ActivityDetailAct.class,
                new Intent(app(), ActivityDetailAct.class).putExtra("bean", bean)).setup().get();
        WebView page = act.findViewById(R.id.fu_webview);
        assertEquals("http://gala.example/page", shadowOf(page).getLastLoadedUrl());

        // The page's JavaScript bridge is registered under the name "jump". Its method is found by
        // reflection, and setAccessible lets the test call it whatever its access.
        Object js = shadowOf(page).getJavascriptInterface("jump");
        java.lang.reflect.Method jump = js.getClass().getDeclaredMethod("jump", String.class);
        jump.setAccessible(true);
        // An empty argument opens the creator's profile, passing the creator id from the bean as
        // "uid".
        jump.invoke(js, "");
        Intent people = shadowOf(act).getNextStartedActivity();
        assertEquals(PeopleDetailAct.class.getName(), people.getComponent().getClassName());
        assertEquals(bean.get_creator().get_id(), people.getStringExtra("uid"));
        // An argument of the form "id=title" opens the comment screen for that event, with the
        // action bar titled "Gala" from the part after '='.
        jump.invoke(js, acid + "=Gala");
        Intent next = shadowOf(act).getNextStartedActivityForResult().intent;
        ActivityDetailCommentAct comment = Robolectric.buildActivity(ActivityDetailCommentAct.class, next).setup().get();
        assertEquals("Gala", comment.getSupportActionBar().getTitle());
        ((EditText) comment.findViewById(R.id.et)).setText("Nice page");
        comment.ok(null);
        waitFor(() -> server.event(acid).comments.size() == 1);

        act.share(null);
        act.getFragmentManager().executePendingTransactions();
        DialogFragment share = (DialogFragment) act.getFragmentManager().findFragmentByTag("Share");
        // On this screen the share dialog receives a web-post URL built from the event id as its
        // "shareurl" argument.
        assertEquals("https://www.sharesite.example/webpost/" + acid, share.getArguments().getString("shareurl"));
    }

    @Test
    public void eventImagesOpenFullScreen() throws Exception {
        String acid = event("Expo");
        // With a single image, the screen shows it in the large iv_big view.
        server.event(acid).images.add("a.png");
        attendee("ann@example.com");
        ActivityDetailNewAct one = Robolectric.buildActivity(ActivityDetailNewAct.class, detail(acid)).setup().get();
        one.findViewById(R.id.iv_big).performClick();
        Intent full = shadowOf(one).getNextStartedActivity();
        assertEquals("a.png", full.getStringExtra("img"));

        // The second image needs a freshly built screen. With two images they are laid out as
        // children of row1, and the second child opens b.png.
        server.event(acid).images.add("b.png");
        ActivityDetailNewAct two = Robolectric.buildActivity(ActivityDetailNewAct.class, detail(acid)).setup().get();
        LinearLayout row = two.findViewById(R.id.row1);
        assertEquals(2, row.getChildCount());
        row.getChildAt(1).performClick();
        full = shadowOf(two).getNextStartedActivity();
        assertEquals("b.png", full.getStringExtra("img"));
        ShowSingleImageActivity image = Robolectric.buildActivity(ShowSingleImageActivity.class, full).setup().get();
        // A touch-down at (1,1) at time 0 is enough to close the full-screen image.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(image.isFinishing());
    }

    @Test
    public void failingServerIsToldOnTheEventScreens() throws Exception {
        String acid = event("Picnic");
        attendee("ann@example.com");
        // These outages make the comment list, this attendee's like and the comment upload reply
        // 500. The like path includes the stored login name.
        server.outage("Activity/getComments/" + acid, 500);
        server.outage("Activity/uploadLikes/" + prefs().getName() + "/ac/" + acid, 500);
        server.outage("activity/uploadComments", 500);
        ActivityDetailNewAct act = Robolectric.buildActivity(ActivityDetailNewAct.class, detail(acid)).setup().get();
        // Opening the screen fetches the comments, so that failure's toast appears first.
        waitFor(() -> "ErrorCode:500".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.iv_like).performClick();
        // A failed like is reported with the "Join failed!" prefix followed by the status code.
        waitFor(() -> "Join failed!500".equals(ShadowToast.getTextOfLatestToast()));

        act.findViewById(R.id.iv_comment).performClick();
        ActivityDetailCommentAct comment = Robolectric.buildActivity(ActivityDetailCommentAct.class,
                shadowOf(act).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) comment.findViewById(R.id.et)).setText("Count me in");
        // Resetting the toasts keeps the wait below from matching the earlier "ErrorCode:500"
        // toast from the comment list.
        ShadowToast.reset();
        comment.ok(null);
        waitFor(() -> "ErrorCode:500".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the comment screen stays open and keeps the typed text, so it can be sent
        // again.
        assertFalse(comment.isFinishing());
        assertEquals("Count me in", ((EditText) comment.findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void deadlineIsShownInTheDevicesZone() throws Exception {
        String acid = event("Picnic");
        // 20:30 UTC on May 1 is 05:30 on May 2 in Tokyo (UTC+9), which is what the check below
        // expects.
        server.event(acid).deadTime = "2030-05-01T20:30:00.000Z";
        attendee("ann@example.com");
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so the finally block restores it for the tests that
        // follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            ActivityDetailNewAct act = Robolectric.buildActivity(ActivityDetailNewAct.class, detail(acid)).setup().get();
            assertTrue(text(act, R.id.tv_date), text(act, R.id.tv_date).endsWith(": 05:30 on 2030-05-02"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void linkedEventPageKeepsOtherSitesAndTheLocationWithTheUser() throws Exception {
        String acid = event("Gala");
        server.event(acid).link = "http://gala.example/page";
        attendee("ann@example.com");
        ActivityDetailAct act = Robolectric.buildActivity(ActivityDetailAct.class, new Intent(app(), ActivityDetailAct.class)
                .putExtra("bean", api().getActivityInfo(acid).execute().body())).setup().get();
        WebView page = act.findViewById(R.id.fu_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // a link to another site opens in the browser, away from the page's bridge
        assertTrue(client.shouldOverrideUrlLoading(page, "http://other.example/win"));
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/win", browser.getDataString());
        assertEquals("http://gala.example/page", shadowOf(page).getLastLoadedUrl());
        // A URL on the page's own host is loaded in the WebView itself.
        client.shouldOverrideUrlLoading(page, "http://gala.example/map");
        assertEquals("http://gala.example/map", shadowOf(page).getLastLoadedUrl());

        // asked[0] records that the callback ran and asked[1] holds the allow flag; arrays let the
        // lambda write them.
        boolean[] asked = new boolean[2];
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://gala.example/",
                (origin, allow, retain) -> {
                    asked[0] = true;
                    asked[1] = allow;
                });
        // The prompt first asks in a dialog, so the callback has not run yet.
        assertFalse(asked[0]);
        // Pressing the negative button answers the prompt with allow set to false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> asked[0]);
        assertFalse(asked[1]);

        boolean[] answered = {false};
        // The receiver flags any answer. onJsAlert answers the alert right away instead of leaving
        // it pending.
        JsResult alert = new JsResult(r -> answered[0] = true);
        shadowOf(page).getWebChromeClient().onJsAlert(page, "http://gala.example/map", "Welcome", alert);
        assertTrue(answered[0]);
    }
}
