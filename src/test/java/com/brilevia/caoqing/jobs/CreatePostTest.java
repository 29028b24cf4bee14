/*
 * Checks the generic campaign_create form for plain posts, link posts and group chats. Posts and
 * link posts start from the share chooser opened by the listings tab's share button. Group chats
 * start from the user-tag search screen. In every case the form hands on to CreateSendToTypeAct,
 * and the event its post stores is read back from the test server. The static helpers openShare
 * and host are also used by CreateCircleTest. The last test covers how a picked photo is turned,
 * added to the gallery, and read from a shared Uri.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.backend.Store;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.campaign_create;
import com.brilevia.caoqing.ui.chumi.SearchUserTagAct;
import com.brilevia.caoqing.ui.create.ActivityCreated;
import com.brilevia.caoqing.ui.create.CreateSendToTypeAct;
import com.brilevia.caoqing.ui.create.ShareContentActivity;

import io.rong.imkit.RongIM;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Posts, link posts and group chats through the generic form campaign_create. */
public class CreatePostTest extends CreateBaseTest {

    /** The share button of the listings tab, in the host a log-in leads to. */
    static ShareContentActivity openShare(MainTabActivity host) {
        // The share button's started intent is used to build ShareContentActivity.
        host.findViewById(R.id.iv_share).performClick();
        return Robolectric.buildActivity(ShareContentActivity.class, next(host)).setup().get();
    }

    /**
     * Signs up and builds the tab host, then waits until the VIP tags reach the preferences before
     * handing the host back.
     */
    static MainTabActivity host(String email) throws Exception {
        signUp(email, "pw1");
        MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> prefs().getVipTags() != null);
        return host;
    }

    /**
     * Taps a chooser row, fills and saves the form, posts it, and returns the event the post
     * added. The event count taken before posting is the index of the new event in
     * server.events().
     */
    private static Store.Event postFrom(ShareContentActivity share, int row, String title, String link) throws Exception {
        share.findViewById(row).performClick();
        assertTrue(share.isFinishing());
        campaign_create form = Robolectric.buildActivity(campaign_create.class, next(share)).setup().get();
        // Posts never show the ticket row, and the link field is visible only when a link is
        // expected.
        assertEquals(View.GONE, form.findViewById(R.id.ly_ticket).getVisibility());
        assertEquals(link == null ? View.GONE : View.VISIBLE, form.findViewById(R.id.et_link).getVisibility());
        fill(form, R.id.et_title, title);
        fill(form, R.id.description, "About " + title);
        if (link != null) fill(form, R.id.et_link, link);
        // profile_save is this form's forward action to the send screen.
        form.findViewById(R.id.profile_save).performClick();
        assertTrue(form.isFinishing());
        int before = server.events().size();
        post(Robolectric.buildActivity(CreateSendToTypeAct.class, next(form)).setup().get());
        // No result screen is checked here, so the test waits for both a new event and the success
        // toast.
        waitFor(() -> server.events().size() > before && "upload success".equals(ShadowToast.getTextOfLatestToast()));
        return server.events().get(before);
    }

    @Test
    public void postAndLinkPostFromTheShareChooser() throws Exception {
        MainTabActivity host = host("poster@example.com");
        Store.Event post = postFrom(openShare(host), R.id.ly_1, "Lost cat", null);
        assertEquals("Lost cat", post.title);
        assertEquals("About Lost cat", post.content);
        // A plain post has no time, so it keeps NO_DEADLINE, and it is stored with hideName set to
        // "true".
        assertEquals(Store.NO_DEADLINE, post.deadTime);
        assertEquals("true", post.fields.get("hideName"));
        Store.Event link = postFrom(openShare(host), R.id.ly_2, "Good read", "https://news.example/a b?x=1");
        // The space in the link is stored encoded as %20, while the query stays as typed.
        assertEquals("https://news.example/a%20b?x=1", link.link);
        assertEquals(prefs().getUid(), link.creator);
    }

    @Test
    public void groupChatFromTheSearchScreen() throws Exception {
        host("chat@example.com");
        SearchUserTagAct search = Robolectric.buildActivity(SearchUserTagAct.class).setup().get();
        search.findViewById(R.id.tv_create_group_chat).performClick();
        campaign_create form = Robolectric.buildActivity(campaign_create.class, next(search)).setup().get();
        // A group chat hides the online, form and ticket rows.
        for (int row : new int[]{R.id.ly_online, R.id.ll_form, R.id.ly_ticket}) {
            assertEquals(View.GONE, form.findViewById(row).getVisibility());
        }
        fill(form, R.id.et_title, "Hiking buddies");
        fill(form, R.id.description, "Weekend hikes");
        pickPhoto(form, R.id.campaign_camera);
        form.findViewById(R.id.profile_save).performClick();
        // Without a time, saving stops on a toast pointing to the time button.
        assertEquals("Please tap blue button at bottom left corner to pick time for your activity", ShadowToast.getTextOfLatestToast());
        pickTime(form);
        form.findViewById(R.id.profile_save).performClick();
        CreateSendToTypeAct send = Robolectric.buildActivity(CreateSendToTypeAct.class, next(form)).setup().get();
        fill(send, R.id.et_search, "@hiking");
        post(send);
        Intent created = opened(send);
        assertEquals(ActivityCreated.class.getName(), created.getComponent().getClassName());
        Store.Event chat = server.event(created.getStringExtra("acid"));
        assertEquals("Hiking buddies", chat.title);
        // The typed "@hiking" is stored as the single tag hiking.
        assertEquals("hiking", String.join(",", chat.tags));
        // The creator is the only member of the new chat.
        assertEquals(1, chat.members.size());
        // The chat group takes its name from the description.
        assertEquals("Weekend hikes", RongIM.getInstance().getGroupInfo(chat._id).getName());
    }

    @Test
    public void pickedPhotoGoesToTheGalleryOnceTurnedAnUnreadablePickAddsNothingAndASharedOneIsShown() throws Exception {
        host("chat@example.com");
        SearchUserTagAct search = Robolectric.buildActivity(SearchUserTagAct.class).setup().get();
        search.findViewById(R.id.tv_create_group_chat).performClick();
        campaign_create form = Robolectric.buildActivity(campaign_create.class, next(search)).setup().get();
        form.findViewById(R.id.campaign_camera).performClick();
        // A sideways JPEG shows as 30 wide and 40 high once turned.
        shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sidewaysJpeg())));
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());
        form.findViewById(R.id.campaign_camera).performClick();
        shadowOf(form).receiveResult(next(form), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app().getCacheDir(), "gone.png"))));
        // MediaStore holds exactly one image after the two picks, so the readable photo was added
        // once and the missing file added none.
        try (Cursor gallery = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, gallery.getCount());
        }
        assertNull(((ImageView) form.findViewById(R.id.imageView2)).getDrawable());
        form.findViewById(R.id.campaign_camera).performClick();
        // A shared Uri still fills the second slot that the missing file left empty.
        shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent().setData(shared(sidewaysJpeg())));
        assertNotNull(((ImageView) form.findViewById(R.id.imageView2)).getDrawable());
    }
}
