/*
 * Exercises the profile and settings screens reached from the Me tab under Robolectric, against
 * the test backend. It covers editing the profile, changing the photo through fake gallery content
 * providers, payout verification and email change, interest tags, city choice, and what screens do
 * when endpoints or the network fail. It reuses open, type and next from AccountLoginJobsTest.
 * Gallery and Cloud are content providers registered per test; their static fields decide which
 * file or cursor they hand back, so a test sets them before a pick. Checks read the server's user
 * records, sent mail and stored files, and prefs.
 */
package com.brilevia.caoqing.jobs;

import static com.brilevia.caoqing.jobs.AccountLoginJobsTest.next;
import static com.brilevia.caoqing.jobs.AccountLoginJobsTest.open;
import static com.brilevia.caoqing.jobs.AccountLoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.backend.Store;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.TagsMapInner;
import com.brilevia.caoqing.models.TagsMapInnerText;
import com.brilevia.caoqing.ui.AccountVerification;
import com.brilevia.caoqing.ui.CitySelect;
import com.brilevia.caoqing.ui.SelectTags;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.campaign_profile_edit;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.create.CreateFm;
import com.brilevia.caoqing.ui.me.MeFm;
import com.brilevia.caoqing.ui.nearby.NearbyFm;
import com.brilevia.caoqing.ui.me.RegSelectTagsAct;

import com.squareup.okhttp.Dispatcher;

import io.rong.imkit.RongIM;

import retrofit.Retrofit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountProfileJobsTest extends JobTestBase {

    static MainActivity meTab() throws Exception {
        // MainActivity from the default intent, with the Me tab selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.nav_me);
        // The tab's fragment comes in through an asynchronous transaction, so the helper waits
        // until the MeFm instance is resumed before anyone touches its views.
        waitFor(() -> MeFm.getInstance().isResumed());
        return main;
    }

    static int mails(String email, String subject) {
        int n = 0;
        // Counts matching mails; zero when none went out.
        for (Store.Mail m : server.mails()) if (m.to.equals(email) && m.subject.equals(subject)) n++;
        return n;
    }

    @Test
    public void editTheProfile() throws Exception {
        String uid = signUp("ivy@mail.example", "pw");
        MainActivity main = meTab();
        main.findViewById(R.id.ll_profile).performClick();
        Intent edit = next(main, campaign_profile_edit.class);
        // The extra puts the edit screen in edit mode rather than the post-signup form.
        assertTrue(edit.getBooleanExtra("editProfile", false));
        campaign_profile_edit screen = open(campaign_profile_edit.class, edit);

        type(screen, R.id.username, "Ivy");
        screen.findViewById(R.id.et_gender).performClick();
        // Chooses the second entry (position 1) of the gender dialog; the field then shows the
        // localized female label.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(screen.getString(R.string.female), ((TextView) screen.findViewById(R.id.et_gender)).getText().toString());
        type(screen, R.id.et_city, "Toronto");
        type(screen, R.id.et_zhuanye, "Designer");
        type(screen, R.id.campaign_edit_description, "Loves jazz");
        // The menu item saves; the screen closes only after the server accepts.
        shadowOf(screen).clickMenuItem(R.id.one_item);
        waitFor(screen::isFinishing);

        Store.User u = server.user("ivy@mail.example");
        assertEquals("Ivy", u.name());
        // The server stores the English value whatever the display language.
        assertEquals("Female", u.profile.get("gender"));
        assertEquals("Toronto", u.profile.get("cityToLive"));
        assertEquals("Designer", u.profile.get("occupation"));
        assertEquals("Loves jazz", u.profile.get("description"));
        assertEquals("Ivy", prefs().getName());
        // The saved name is also pushed to the chat client's user cache.
        assertEquals("Ivy", RongIM.getInstance().getUserInfo(uid).getName());
    }

    /** The gallery app: hands back one picture by content Uri, as MediaStore does. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by both providers and set by tests before a pick; it is static, so it keeps its
         * value from one test to the next.
         */
        static File picture;

        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row whose data column holds the file's path. Uri, projection and selection are
            // ignored, so every uri under the authority resolves to the same picture.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture.getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Throws FileNotFoundException when the file does not exist, which the missing-file
            // case at the end of pickPhotosTheGalleryGivesInPart relies on.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks a picture from the gallery with the Me tab's photo and sees it uploaded. */
    static void changeThePhoto(Activity host, String email) throws Exception {
        // A real 640 x 480 JPEG at quality 90 in the cache dir, so decoding and upload have
        // genuine bytes.
        Gallery.picture = new File(app().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The authority must match the uri delivered below.
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        host.findViewById(R.id.iv_head).performClick();
        // The head image opens a dialog; entry 0 starts a chooser for picking an image.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // Answers the chooser the way a gallery app would, with a content uri.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.example/images/7")));
        waitFor(() -> "upload success".equals(ShadowToast.getTextOfLatestToast()));
        String photo = server.user(email).photo;
        // The server kept the uploaded bytes under the new photo name, and prefs store the same
        // name.
        assertNotNull(server.file(photo));
        assertEquals(photo, prefs().getHeadImg());
    }

    @Test
    public void changeTheProfilePhoto() throws Exception {
        signUp("jon@mail.example", "pw");
        changeThePhoto(meTab(), "jon@mail.example");
    }

    @Test
    public void meTabOfTheEventsHostAfterLogIn() throws Exception {
        signUp("lea@mail.example", "pw");
        prefs().setLogin(false);
        login screen = open(login.class, null);
        type(screen, R.id.email, "lea@mail.example");
        type(screen, R.id.password, "pw");
        screen.findViewById(R.id.login_btn).performClick();
        // MainTabActivity is the host a password log-in leads to, as the log-in tests check.
        MainTabActivity host = open(MainTabActivity.class, next(screen, MainTabActivity.class));
        SectionPickTest.tab(host, "Me").performClick();
        changeThePhoto(host, "lea@mail.example");

        // Switching to host mode sets the pref, closes this host and opens MainActivity, whose
        // menu then has the dashboard item.
        host.findViewById(R.id.tv_host_mode).performClick();
        assertTrue(prefs().isHostMode());
        assertTrue(host.isFinishing());
        MainActivity main = open(MainActivity.class, next(host, MainActivity.class));
        assertNotNull(((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getMenu().findItem(R.id.nav_dashboard));
    }

    static void openLink(String mailBody) throws Exception {
        // Takes the first run of non-space characters that starts with "http". Fetching it must
        // answer 200, so the link has to point at something that answers inside the test.
        Matcher link = Pattern.compile("http\\S+").matcher(mailBody);
        assertTrue(link.find());
        HttpURLConnection c = (HttpURLConnection) new URL(link.group()).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void verifyTheAccountAndChangeTheEmail() throws Exception {
        signUp("kim@mail.example", "pw");
        MainActivity main = meTab();
        // The row opens payout verification.
        main.findViewById(R.id.rl_withdraw).performClick();
        AccountVerification screen = open(AccountVerification.class, next(main, AccountVerification.class));
        TextView send = screen.findViewById(R.id.tv_email);
        send.performClick();
        // The button's text switches to the "sent" string once the server confirms.
        waitFor(() -> screen.getString(R.string.verification_sent).equals(send.getText().toString()));
        assertEquals(1, mails("kim@mail.example", "Set up your payouts"));

        screen.findViewById(R.id.tv_change_email).performClick();
        // Runs the posted work so the change-email dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the input field itself.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("kim.new@mail");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen's check rejects the first address; the second, with a plus sign and a
        // subdomain, passes it.
        assertEquals(screen.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        input.setText("kim.new+pay@pay.mail.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "kim.new+pay@pay.mail.example".equals(prefs().getEmail()));
        assertNotNull(server.user("kim.new+pay@pay.mail.example"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_my_email)).getText().toString().endsWith("kim.new+pay@pay.mail.example"));

        // The extra opens the screen in email-verification mode, as the chat screens use it.
        AccountVerification byChat = open(AccountVerification.class,
                new Intent(app(), AccountVerification.class).putExtra("emailVerification", true));
        byChat.findViewById(R.id.tv_email).performClick();
        waitFor(() -> mails("kim.new+pay@pay.mail.example", "Please verify your e-mail") == 2);

        // Following each payouts link completes that step on the server.
        for (Store.Mail m : server.mails()) if (m.subject.equals("Set up your payouts")) openLink(m.body);
        screen.findViewById(R.id.tv_continue).performClick();
        assertTrue(screen.isFinishing());
        // Continue closes the screen; the VIP value reaches prefs afterwards.
        waitFor(() -> prefs().getVip() == 7f);
    }

    @Test
    public void pickInterestsFromExplore() throws Exception {
        signUp("lea@mail.example", "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tags).performClick();
        SelectTags screen = open(SelectTags.class, next(main, SelectTags.class));
        ListView rows = screen.findViewById(R.id.lv_tags);
        // Builds the rows so getChildAt returns views.
        shadowOf(rows).populateItems();
        // Row 1 is clicked twice and toggles back off, which leaves rows 2 and 4 ticked.
        for (int i : new int[]{1, 2, 1, 4}) rows.performItemClick(rows.getChildAt(i), i, i);
        // Typed tags are split on "@" and blank pieces dropped: "hiking@ @Art" gives "hiking" and
        // "Art", saved after the ticked ones.
        type(screen, R.id.et_new_tags, "hiking@ @Art");
        screen.findViewById(R.id.tv_ok).performClick();
        waitFor(screen::isFinishing);
        assertEquals(List.of(ChumiUtils.etags[2], ChumiUtils.etags[4], "hiking", "Art"), server.user("lea@mail.example").tags);
    }

    static void eventTagged(String title, String tags) throws Exception {
        // Posts straight to the server as the logged-in user by sending the session cookie the app
        // keeps. It sends only title and tags, and closes the response unread.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "Activity/uploadActivity")
                .header("Cookie", app().getSharedPreferences("cookie", 0).getString("cookie", ""))
                .post(new FormBody.Builder().add("title", title).add("tags", tags).build()).build()).execute().close();
    }

    @Test
    public void pickRecommendedInterests() throws Exception {
        signUp("max@mail.example", "pw");
        // "food" is on two events and "jazz" on one, so "food" ranks first among popular tags.
        eventTagged("Jazz night", "jazz,food");
        eventTagged("Brunch", "food");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tv_tags).performClick();
        RegSelectTagsAct screen = open(RegSelectTagsAct.class, next(main, RegSelectTagsAct.class));
        ListView groups = screen.findViewById(R.id.list_view);
        waitFor(() -> groups.getAdapter() != null);
        TagsMapInner popular = (TagsMapInner) groups.getAdapter().getItem(0);
        assertEquals("Popular", popular.getKey());
        List<TagsMapInnerText> tags = popular.getTagsMapInnerTextList();
        assertEquals("food", tags.get(0).getValue());
        // Builds the first group's row to reach its grid; position 1 there is "jazz".
        GridView grid = groups.getAdapter().getView(0, null, groups).findViewById(R.id.gv);
        grid.performItemClick(null, 1, 1);
        screen.findViewById(R.id.tv_done).performClick();
        waitFor(screen::isFinishing);
        assertEquals(List.of("jazz"), server.user("max@mail.example").tags);

        // nothing ticked keeps the stored interests (kept as MeFm stores them) unchanged
        for (String kept : new String[]{"outdoors", "jazz#food"}) {
            prefs().setUserTags(kept);
            main.findViewById(R.id.tv_tags).performClick();
            RegSelectTagsAct again = open(RegSelectTagsAct.class, next(main, RegSelectTagsAct.class));
            waitFor(() -> again.<ListView>findViewById(R.id.list_view).getAdapter() != null);
            again.findViewById(R.id.tv_done).performClick();
            waitFor(again::isFinishing);
            assertEquals(List.of(kept.split("#")), server.user("max@mail.example").tags);
        }
    }

    @Test
    public void chooseACityFromTheServerList() throws Exception {
        signUp("ned@mail.example", "pw");
        // Two users in different cities give the server's city list two entries, each with its
        // coordinates.
        api().editUserInfo("Ned", "", "", "Toronto", "", "", "", "", "", "", "", "", "43.6", "-79.4").execute();
        signUp("ola@mail.example", "pw");
        api().editUserInfo("Ola", "", "", "Vancouver", "", "", "", "", "", "", "", "", "49.2", "-123.1").execute();
        CitySelect screen = open(CitySelect.class, null);
        LinearLayout cities = screen.findViewById(R.id.ll_city_list);
        waitFor(() -> cities.getChildCount() == 2);
        // Vancouver is the second row.
        TextView vancouver = (TextView) cities.getChildAt(1);
        assertEquals("Vancouver", vancouver.getText().toString());
        vancouver.performClick();
        assertTrue(screen.isFinishing());
        // The chosen city's coordinates go into prefs, and the flag asking for events to reload is
        // set.
        assertEquals("49.2", prefs().getLat());
        assertEquals("-123.1", prefs().getLng());
        assertTrue(prefs().newActivity());
    }

    @Test
    public void aFailedProfileSaveKeepsTheEdits() throws Exception {
        signUp("ivy@mail.example", "pw");
        MainActivity main = meTab();
        main.findViewById(R.id.ll_profile).performClick();
        campaign_profile_edit screen = open(campaign_profile_edit.class, next(main, campaign_profile_edit.class));
        String name = prefs().getName();
        // Makes the save request fail with a server error.
        server.outage("uploadUserBasicInfo/", 500);
        type(screen, R.id.username, "Ivy");
        shadowOf(screen).clickMenuItem(R.id.one_item);
        waitFor(() -> "Failed. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A failed save leaves both the stored name and the typed text untouched.
        assertEquals(name, prefs().getName());
        assertEquals("Ivy", ((TextView) screen.findViewById(R.id.username)).getText().toString());
    }

    static List<Fragment> tabs(FragmentManager fm) {
        // Keeps only the three tab fragments, dropping any other fragment the manager holds.
        return fm.getFragments().stream().filter(f -> f instanceof NearbyFm || f instanceof CreateFm || f instanceof MeFm)
                .collect(Collectors.toList());
    }

    @Test
    public void theEventsHostRecreatedShowsOneTab() throws Exception {
        signUp("uma@mail.example", "pw");
        ActivityController<MainTabActivity> host = Robolectric.buildActivity(MainTabActivity.class).setup();
        SectionPickTest.tab(host.get(), "Me").performClick();
        // Recreation restores the fragments from saved state.
        host.recreate();
        FragmentManager fm = host.get().getSupportFragmentManager();
        // the restored tabs, each once, and only the explore tab shown
        waitFor(() -> tabs(fm).size() == 3 && tabs(fm).stream().filter(f -> !f.isHidden()).allMatch(f -> f instanceof NearbyFm));
        assertTrue(tabs(fm).stream().anyMatch(f -> f instanceof NearbyFm && !f.isHidden()));
    }

    @Test
    public void cityListThatFailsLeavesTheScreenOpen() throws Exception {
        server.outage("member/getCities", 500);
        CitySelect screen = open(CitySelect.class, null);
        // api() is a Retrofit proxy whose handler is an inner class; its this$0 field is the
        // owning Retrofit. Its OkHttp client's dispatcher shows which calls are still in flight.
        Object service = Proxy.getInvocationHandler(api());
        Field retrofit = service.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        Dispatcher calls = ((Retrofit) retrofit.get(service)).client().getDispatcher();
        // the reply is in once no call is in flight; its callback runs on the next idle
        waitFor(() -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed list leaves no city rows, and the screen stays open.
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.ll_city_list)).getChildCount());
        assertFalse(screen.isFinishing());
    }


    @Test
    public void interestsWhenLoadingOrSavingFailsAndAtSignup() throws Exception {
        signUp("max@mail.example", "pw");
        eventTagged("Jazz night", "jazz");
        RegSelectTagsAct screen = open(RegSelectTagsAct.class, null);
        ListView groups = screen.findViewById(R.id.list_view);
        waitFor(() -> groups.getAdapter() != null);
        // Ticks the first tag of the first group.
        groups.getAdapter().getView(0, null, groups).<GridView>findViewById(R.id.gv).performItemClick(null, 0, 0);
        // saving fails, then Done again sends the ticked tag once
        networkDown();
        screen.findViewById(R.id.tv_done).performClick();
        // The latest dialog is the loading dialog shown while saving; it closes when the save
        // fails.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // the tags can't be loaded: the error panel offers a retry
        RegSelectTagsAct offline = open(RegSelectTagsAct.class, null);
        waitFor(() -> offline.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        // With the network back, Done on the first screen still holds the earlier tick.
        networkUp();
        screen.findViewById(R.id.tv_done).performClick();
        waitFor(screen::isFinishing);
        assertEquals(List.of("jazz"), server.user("max@mail.example").tags);

        // Fails the recommended-tags request for English at coordinates 0, 0.
        server.outage("uploadUserBasicInfo/tagsRecommended/English/lat/0/log/0", 500);
        RegSelectTagsAct failing = open(RegSelectTagsAct.class, null);
        waitFor(() -> failing.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);

        // at signup, nothing ticked keeps the stored interests
        prefs().setUserTags("jazz#food");
        // At signup, Done leads on to MainTabActivity instead of just closing.
        RegSelectTagsAct signup = open(RegSelectTagsAct.class, new Intent(app(), RegSelectTagsAct.class).putExtra("signup", true));
        signup.findViewById(R.id.tv_done).performClick();
        next(signup, MainTabActivity.class);
        assertEquals(List.of("jazz", "food"), server.user("max@mail.example").tags);
    }

    /** A gallery app whose provider answers with the given cursor: none, or one without the data column. */
    public static class Cloud extends Gallery {
        /**
         * Set by the test before each pick: null, or a cursor without the data column. openFile is
         * inherited, so the file itself is still readable.
         */
        static Cursor cursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return cursor;
        }
    }

    /**
     * Same path as changeThePhoto: head image, first dialog entry, then the result; a null uri
     * sends a result with no data.
     */
    static void pick(Activity host, String uri) {
        host.findViewById(R.id.iv_head).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                uri == null ? new Intent() : new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void pickPhotosTheGalleryGivesInPart() throws Exception {
        signUp("uma@mail.example", "pw");
        MainActivity main = meTab();
        // a 64 x 32 JPEG whose Exif orientation turns it by 90 degrees
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] b = jpeg.toByteArray();
        // If the fourth byte is 0xE0, the insert point skips that leading segment: the big-endian
        // length in bytes 4 and 5 is added to 4, so a length of 16 gives 20. Otherwise it is 2.
        int at = (b[3] & 0xff) == 0xE0 ? 4 + ((b[4] & 0xff) << 8 | (b[5] & 0xff)) : 2;
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        Gallery.picture = new File(app().getCacheDir(), "tall.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            // Writes the head, then the inserted segment, then the rest of the picture.
            out.write(b, 0, at);
            out.write(exif);
            out.write(b, at, b.length - at);
        }
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        Robolectric.setupContentProvider(Cloud.class, "cloud.example");

        // A result with no data; the picks after it must still work.
        pick(main, null);
        MatrixCursor named = new MatrixCursor(new String[]{"_display_name"});
        named.addRow(new Object[]{"tall.jpg"});
        // Neither a missing cursor nor a cursor without a path may stop the upload.
        for (Cursor c : new Cursor[]{null, named}) {
            Cloud.cursor = c;
            // Clears the toast so each wait sees its own upload.
            ShadowToast.reset();
            pick(main, "content://cloud.example/images/1");
            waitFor(() -> "upload success".equals(ShadowToast.getTextOfLatestToast()));
        }
        ShadowToast.reset();
        pick(main, "content://gallery.example/images/7");
        waitFor(() -> "upload success".equals(ShadowToast.getTextOfLatestToast()));
        byte[] sent = server.file(server.user("uma@mail.example").photo);
        Bitmap upright = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // The 64 x 32 picture arrives as 32 x 64, so the upload is turned upright by the
        // orientation.
        assertEquals(32, upright.getWidth());
        assertEquals(64, upright.getHeight());

        // Points the provider at a file that was never written, so openFile throws and the screen
        // reports the failure at once.
        Gallery.picture = new File(app().getCacheDir(), "gone.jpg");
        pick(main, "content://gallery.example/images/8");
        assertEquals("upload failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meTabShowsTheProfileWhenTheBalanceFails() throws Exception {
        signUp("ron@mail.example", "pw");
        prefs().setName("Ron");
        server.user("ron@mail.example").connectAccount = "acct_ron";
        prefs().setConnectAccount("acct_ron");
        // Only the balance request fails; the profile must still load.
        server.outage("connectStripe/balance/acct_ron", 500);
        MainActivity main = meTab();
        waitFor(() -> "Ron".equals(((TextView) main.findViewById(R.id.tv_username)).getText().toString()));
    }
}
