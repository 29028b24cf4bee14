/*
 * Robolectric tests of the settings screen that the Me tab opens. Each test signs a user up,
 * reaches SettingAct through settings(), and clicks a row by its shown text through row(). It then
 * checks what follows: the listings web page, logout clearing the login state, tags and chat
 * session, language switches changing prefs and the locale, and update checks against the test
 * server's published version. The helpers open, next and meTab come from the sibling login and
 * profile tests.
 */
package com.brilevia.caoqing.jobs;

import static com.brilevia.caoqing.jobs.AccountLoginJobsTest.next;
import static com.brilevia.caoqing.jobs.AccountLoginJobsTest.open;
import static com.brilevia.caoqing.jobs.AccountProfileJobsTest.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.ui.Fragment_listing;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.chumi.ChumiFm;
import com.brilevia.caoqing.ui.chumi.RentHouseAct;
import com.brilevia.caoqing.ui.me.SettingAct;
import com.brilevia.caoqing.ui.nearby.CommunitySettingAct;

import io.rong.imlib.RongIMClient;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountSettingsJobsTest extends JobTestBase {

    /**
     * Clicks the Me tab's setting entry, then builds SettingAct from the intent MainActivity
     * started. Tests call it only after signUp.
     */
    static SettingAct settings() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.tv_setting).performClick();
        return open(SettingAct.class, next(main, SettingAct.class));
    }

    /** Clicks the settings row showing the string. */
    static void row(SettingAct s, int text) {
        // Finds the rows through the parent of tv_update, so every row must share that parent.
        // Every TextView whose text matches is clicked, and nothing happens if none matches.
        ViewGroup rows = (ViewGroup) s.findViewById(R.id.tv_update).getParent();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof TextView && s.getString(text).equals(((TextView) rows.getChildAt(i)).getText().toString()))
                rows.getChildAt(i).performClick();
    }

    @Test
    public void settingsProfileOpensTheListings() throws Exception {
        signUp("pia@mail.example", "pw");
        SettingAct s = settings();
        row(s, R.string.profile);
        // RentHouseAct is built from the intent the profile row started, and the listing fragment
        // is looked up in main_rent_frame inside it.
        RentHouseAct rent = Robolectric.buildActivity(RentHouseAct.class, next(s, RentHouseAct.class)).setup().get();
        Fragment_listing listing = (Fragment_listing) rent.getSupportFragmentManager().findFragmentById(R.id.main_rent_frame);
        WebView web = listing.getView().findViewById(R.id.webView);
        assertEquals("file:///android_asset/room_listings.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logOut() throws Exception {
        String uid = signUp("quin@mail.example", "pw");
        prefs().setUserTags("jazz");
        // Connects the chat with the token built from the uid, so the current chat user equals uid
        // before logout; the callbacks do nothing.
        RongIMClient.connect("rctoken:" + uid, new RongIMClient.ConnectCallback() {
            @Override public void onTokenIncorrect() {}
            @Override public void onSuccess(String id) {}
            @Override public void onError(RongIMClient.ErrorCode e) {}
        });
        assertEquals(uid, RongIMClient.getInstance().getCurrentUserId());
        SettingAct s = settings();
        row(s, R.string.log_out);
        // Logout must show its toast, finish the settings screen, clear the login flag, reset the
        // tags to an empty string and drop the chat user.
        assertEquals("Logout success", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertFalse(prefs().isLogin());
        assertEquals("", prefs().getUserTags());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void chooseTheContentLanguage() throws Exception {
        signUp("rae@mail.example", "pw");
        SettingAct s = settings();
        // Holds the explore fragment from before the change, so the check further down can prove a
        // new instance replaced it.
        ChumiFm explore = ChumiFm.getInstance();
        row(s, R.string.language);
        CommunitySettingAct lang = open(CommunitySettingAct.class, next(s, CommunitySettingAct.class));
        ((Switch) lang.findViewById(R.id.switch2)).setChecked(true);
        // Checking switch2 sets the Chinese flag to 1 and applies the CHINA locale at once, which
        // also changes the screen's title.
        assertEquals(1, prefs().getLanguageChinese());
        assertEquals("设置", lang.getSupportActionBar().getTitle());
        assertEquals(Locale.CHINA, lang.getResources().getConfiguration().locale);
        ((Switch) lang.findViewById(R.id.switch1)).setChecked(true);
        assertEquals(1, prefs().getLanguageEnglish());

        // The menu item returns to MainActivity and finishes both the settings and language
        // screens.
        shadowOf(lang).clickMenuItem(R.id.one_item);
        next(lang, MainActivity.class);
        assertTrue(s.isFinishing());
        assertTrue(lang.isFinishing());
        assertNotSame(explore, ChumiFm.getInstance());
        ((Switch) lang.findViewById(R.id.switch2)).setChecked(false);
        // Unchecking switch2 switches the configuration back to the ENGLISH locale.
        assertEquals(Locale.ENGLISH, lang.getResources().getConfiguration().locale);
    }

    @Test
    public void checkForAnUpdate() throws Exception {
        signUp("sam@mail.example", "pw");
        SettingAct s = settings();
        s.findViewById(R.id.tv_update).performClick();
        // The check runs asynchronously, so waitFor polls; with no version published the toast is
        // "no update".
        waitFor(() -> "no update".equals(ShadowToast.getTextOfLatestToast()));

        // Once version 1.5 is published on the test server, the same click must offer it.
        server.publishVersion("1.5", "Faster tickets");
        s.findViewById(R.id.tv_update).performClick();
        // the loading dialog is an AlertDialog too: wait for the update's own
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && (s.getString(R.string.updateVersionTip) + "1.5").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The dialog's title is updateVersionTip followed by the version, and its message is the
        // published notes.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster tickets", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's handler run and start the store intent
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(s).getNextStartedActivity();
        assertEquals("market://details?id=co.chumi.cq.www", store.getDataString());

        // Clears the earlier dialog so the wait below can only pass on the one MainTabActivity
        // shows by itself on start.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "New version 1.5".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    @Test
    public void anUpdateWithAThreePartVersionIsOffered() throws Exception {
        signUp("sam@mail.example", "pw");
        // A three-part version such as 1.0.1 must also be offered; only the dialog's title is
        // checked.
        server.publishVersion("1.0.1", "Fixes");
        SettingAct s = settings();
        s.findViewById(R.id.tv_update).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && (s.getString(R.string.updateVersionTip) + "1.0.1").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }
}
