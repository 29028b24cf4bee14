/*
 * Runs event creation from the organizer dashboard. The CreateEvent form is filled and checked,
 * and its menu action hands on to CreateSendToTypeAct. Posting there opens ActivityCreated or, for
 * a test event with a sign-up form, the CreateForm page. Each test reads the stored event back
 * from the test server to check its title, tags, fields, images and deadline. Some tests go on to
 * the feed, the photo viewer, the share sheet, or the web form and its alerts. Others cover the
 * validation order, the ticket gate for an unverified organizer, tags in Chinese, a failed upload,
 * and how picked photos are read.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.backend.Store;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.AccountVerification;
import com.brilevia.caoqing.ui.ShowSingleImageActivity;
import com.brilevia.caoqing.ui.create.ActivityCreated;
import com.brilevia.caoqing.ui.create.CreateEvent;
import com.brilevia.caoqing.ui.create.CreateForm;
import com.brilevia.caoqing.ui.create.CreateSendToTypeAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating an event from the organizer dashboard: CreateEvent, CreateSendToTypeAct, then CreateForm or ActivityCreated. */
public class CreateEventTest extends CreateBaseTest {

    @Test
    public void organizerCreatesAnEventThatShowsInTheFeed() throws Exception {
        // ll_create_event is the regular event row; the test-event row is used in the second test.
        CreateEvent form = openForm(R.id.ll_create_event);
        fill(form, R.id.et_title, "Jazz night");
        fill(form, R.id.description, "Live jazz by the river");
        fill(form, R.id.et_event_location, "Main St 1");
        pickTime(form);
        pickPhoto(form, R.id.campaign_camera);
        // Two photos are picked. The checks below expect one to become the cover and the other to
        // be the single entry in images.
        pickPhoto(form, R.id.campaign_camera);
        shadowOf(form).clickMenuItem(R.id.one_item);
        CreateSendToTypeAct send = Robolectric.buildActivity(CreateSendToTypeAct.class, next(form)).setup().get();
        ListView tags = send.findViewById(R.id.create_listView);
        // Ticks the second category row, which the tag check below expects first, as Business.
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        // Runs the handler posts waiting on the main looper, so the tick is recorded before
        // posting.
        shadowOf(Looper.getMainLooper()).idle(); // the tick is recorded through the screen's handler, on the main looper
        // The tag check below expects "@jazz@ @river" to be split into jazz and river, with empty
        // pieces dropped, after the ticked category.
        fill(send, R.id.et_search, "@jazz@ @river");
        post(send);
        Intent created = opened(send);
        assertEquals(ActivityCreated.class.getName(), created.getComponent().getClassName());
        // Only this RESULT_OK from the send screen makes the form finish.
        shadowOf(form).receiveResult(new Intent(form, CreateSendToTypeAct.class), android.app.Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());

        String acid = created.getStringExtra("acid");
        Store.Event e = server.event(acid);
        assertEquals("Jazz night", e.title);
        assertEquals("Live jazz by the river", e.content);
        assertEquals(List.of("Business", "jazz", "river"), e.tags);
        // A regular event is stored as not online and has no uploadExtraInfo field.
        assertEquals("false", e.fields.get("online"));
        assertFalse(e.fields.containsKey("uploadExtraInfo"));
        assertNotNull(server.file(e.cover));
        assertEquals(1, e.images.size());
        // The picked time gives a real deadline, unlike posts, which keep NO_DEADLINE.
        assertFalse(Store.NO_DEADLINE.equals(e.deadTime));
        // The chat group created with the event takes the content, not the title, as its name.
        assertEquals("Live jazz by the river", RongIM.getInstance().getGroupInfo(acid).getName());
        assertTrue(prefs().newActivity());
        // The new event must come first in the feed the API returns.
        List<Activity> feed = api().getActivities("0", "0", "0", "0", "English", "ac").execute().body();
        assertEquals(acid, feed.get(0).get_id());
        // the picked photo comes back from the backend, full screen
        ActivityDetailNewAct detail = Robolectric.buildActivity(ActivityDetailNewAct.class,
                new Intent(app(), ActivityDetailNewAct.class).putExtra("bean", feed.get(0))).setup().get();
        ((LinearLayout) detail.findViewById(R.id.row1)).getChildAt(0).performClick();
        // Tapping the detail's first photo starts ShowSingleImageActivity, which is built from
        // that intent.
        ImageView full = Robolectric.buildActivity(ShowSingleImageActivity.class, shadowOf(detail).getNextStartedActivity())
                .setup().get().findViewById(R.id.iv_single_image);
        // Polls until the full image has loaded and its pixel at (20, 15) has a blue value above
        // 240. This shows the picked photo made the round trip through the backend.
        waitFor(() -> full.getDrawable() instanceof BitmapDrawable
                && Color.blue(((BitmapDrawable) full.getDrawable()).getBitmap().getPixel(20, 15)) > 240);

        ActivityCreated done = Robolectric.buildActivity(ActivityCreated.class, created).setup().get();
        done.findViewById(R.id.share).performClick();
        // The share dialog appears as a fragment tagged Share only after the click, so the test
        // waits for it.
        waitFor(() -> done.getFragmentManager().findFragmentByTag("Share") != null);
        ((android.app.DialogFragment) done.getFragmentManager().findFragmentByTag("Share")).getDialog()
                .findViewById(R.id.tv_more).performClick();
        Intent chooser = shadowOf(done).getNextStartedActivity();
        // tv_more starts a system chooser. The text of the intent it wraps must end in the event's
        // /post/ path.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/post/" + acid));
    }

    @Test
    public void testEventWithAFormGoesToTheFormPageAndStaysHidden() throws Exception {
        // ll_create_test_event makes a test event, which stays hidden from other users.
        CreateEvent form = openForm(R.id.ll_create_test_event);
        fill(form, R.id.et_title, "Dry run");
        fill(form, R.id.description, "Trying the sign-up form");
        pickTime(form);
        pickPhoto(form, R.id.campaign_camera);
        ((Switch) form.findViewById(R.id.sw_form)).setChecked(true);
        shadowOf(form).clickMenuItem(R.id.one_item);
        CreateSendToTypeAct send = Robolectric.buildActivity(CreateSendToTypeAct.class, next(form)).setup().get();
        // Typed tags are dropped for a test event; the only tag stored is testEvent.
        fill(send, R.id.et_search, "@ignored");
        post(send);
        Intent formPage = opened(send);
        assertEquals(CreateForm.class.getName(), formPage.getComponent().getClassName());
        String acid = formPage.getStringExtra("acid");
        Store.Event e = server.event(acid);
        assertEquals(List.of("testEvent"), e.tags);
        // With the form switch on, the test event is stored as online with uploadExtraInfo set to
        // formadd.
        assertEquals("true", e.fields.get("online"));
        assertEquals("formadd", e.uploadExtraInfo);

        CreateForm page = Robolectric.buildActivity(CreateForm.class, formPage).setup().get();
        WebView wv = page.findViewById(R.id.wv_form);
        // The form page's URL carries the organizer's uid and the event id.
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("/registrationform/" + prefs().getUid() + "/acid/" + acid + "/"));
        // the page's alert is answered when the user taps OK, so its script goes on
        boolean[] answered = {false};
        // The JsResult callback records whether the alert was confirmed. Only the dialog's OK
        // button confirms it, so answered stays false until then.
        shadowOf(wv).getWebChromeClient().onJsAlert(wv, shadowOf(wv).getLastLoadedUrl(), "Saved", new JsResult(r -> answered[0] = r.getResult()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> answered[0]);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, request("inapp://doneregisterform"));
        assertEquals(ActivityCreated.class.getName(), next(page).getComponent().getClassName());

        // A second user sees an empty feed, so the test event is not listed for others.
        signUp("guest@example.com", "pw2");
        assertTrue(api().getActivities("0", "0", "0", "0", "English", "ac").execute().body().isEmpty());
    }

    @Test
    public void formRulesAndTheTicketGate() throws Exception {
        CreateEvent form = openForm(R.id.ll_create_event);
        // Repeated taps on the menu action show the checks in order: title, content, photo, then
        // time. Each fix reveals the next toast.
        shadowOf(form).clickMenuItem(R.id.one_item);
        assertEquals("Please input title", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.et_title, "Jazz night");
        shadowOf(form).clickMenuItem(R.id.one_item);
        assertEquals("Please input content", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.description, "Live jazz");
        shadowOf(form).clickMenuItem(R.id.one_item);
        assertEquals("Please choose at least one photo", ShadowToast.getTextOfLatestToast());
        pickPhoto(form, R.id.campaign_camera);
        shadowOf(form).clickMenuItem(R.id.one_item);
        assertEquals("Please pick time for your activity", ShadowToast.getTextOfLatestToast());
        // None of the failed checks started the send screen.
        assertNull(shadowOf(form).getNextStartedActivityForResult());
        // An unverified organizer is sent to verify the account before selling tickets.
        form.findViewById(R.id.rl_ticket).performClick();
        assertEquals(AccountVerification.class.getName(), next(form).getComponent().getClassName());
    }

    @Test
    public void chineseTagIsUploadedAndARefusedUploadIsTold() throws Exception {
        CreateEvent form = openForm(R.id.ll_create_event);
        // The language switches to Chinese after the form is open, yet the ticked category is
        // uploaded as ChumiUtils.ctags at the same index.
        prefs().setLanguageChinese(1);
        fill(form, R.id.et_title, "Jazz night");
        fill(form, R.id.description, "Live jazz");
        pickTime(form);
        pickPhoto(form, R.id.campaign_camera);
        shadowOf(form).clickMenuItem(R.id.one_item);
        Intent toSend = next(form);
        CreateSendToTypeAct send = Robolectric.buildActivity(CreateSendToTypeAct.class, toSend).setup().get();
        ListView tags = send.findViewById(R.id.create_listView);
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        post(send);
        assertEquals(List.of(ChumiUtils.ctags[1]), server.event(opened(send).getStringExtra("acid")).tags);

        // The server now answers the upload with 500. Posting the same intent again must end in
        // the upload failed toast.
        server.outage("Activity/uploadActivity", 500);
        post(Robolectric.buildActivity(CreateSendToTypeAct.class, toSend).setup().get());
        waitFor(() -> "upload failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Hands the form the Uri the gallery picked. */
    private static void pick(CreateEvent form, Uri picked) {
        // The camera tap starts the pick, and the started intent is answered with the chosen Uri
        // as data.
        form.findViewById(R.id.campaign_camera).performClick();
        shadowOf(form).receiveResult(next(form), android.app.Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void sidewaysPhotoIsTurnedAGonePictureAddsNoneAndASharedOneIsShown() throws Exception {
        CreateEvent form = openForm(R.id.ll_create_event);
        // The 30 by 40 preview checks that the sideways photo was turned upright.
        pick(form, Uri.fromFile(sidewaysJpeg()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());

        // a picture that is gone adds no photo
        pick(form, Uri.fromFile(new File(app().getCacheDir(), "gone.jpg")));
        // A missing file leaves the second slot empty.
        assertNull(((ImageView) form.findViewById(R.id.imageView2)).getDrawable());

        // a picture shared by another app, whose provider gives no file path, is shown
        pick(form, shared(sidewaysJpeg()));
        // The second slot fills from the shared Uri, showing the missing file above did not use it
        // up.
        assertNotNull(((ImageView) form.findViewById(R.id.imageView2)).getDrawable());
    }
}
