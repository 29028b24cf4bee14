/*
 * Covers navigation from the start screen show_page: choosing a city on city_select, then entering
 * the events section (MainTabActivity) or the rent section (RentHouseAct) and moving between their
 * bottom-bar tabs. pickCity, tab and shown are the shared steps, and SectionCreateTest reuses tab.
 * Further tests check that a missing city blocks both sections, that History sends a signed-out
 * user to login, that the rent Me tab keeps its photo through failed picks, and that History's
 * countdown and location updates hold up across a time zone and the screen's end.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.ui.Fragment_creating;
import com.brilevia.caoqing.ui.Fragment_listing;
import com.brilevia.caoqing.ui.Fragment_me;
import com.brilevia.caoqing.ui.city_select;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.show_page;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.chumi.RentHouseAct;
import com.brilevia.caoqing.ui.create.CreateFm;
import com.brilevia.caoqing.ui.history.HistoryFm;
import com.brilevia.caoqing.ui.me.MeFm;
import com.brilevia.caoqing.ui.nearby.NearbyFm;

import com.roughike.bottombar.BottomBar;

import java.io.File;
import java.io.FileOutputStream;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class SectionPickTest extends JobTestBase {

    /** Picks a city on city_select from a fresh show_page; returns the show_page it comes back to. */
    static show_page pickCity(int cityButton) {
        // The city_select intent is checked, a city button clicked, and the show_page it starts is
        // built from that intent, so the returned page holds what the pick passed on.
        show_page first = Robolectric.buildActivity(show_page.class).setup().get();
        first.findViewById(R.id.city_selection).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(city_select.class.getName(), next.getComponent().getClassName());
        city_select cities = Robolectric.buildActivity(city_select.class, next).setup().get();
        cities.findViewById(cityButton).performClick();
        next = shadowOf(cities).getNextStartedActivity();
        assertEquals(show_page.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(show_page.class, next).setup().get();
    }

    /** The bottom bar's tab with this label. */
    static View tab(android.app.Activity host, String label) {
        // Assumes the content's first child is a column whose last child is the BottomBar with
        // TextView tabs; the first tab whose text equals the label is returned, and no match fails
        // the test.
        ViewGroup column = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        BottomBar bar = (BottomBar) column.getChildAt(column.getChildCount() - 1);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (label.contentEquals(((TextView) bar.getChildAt(i)).getText())) return bar.getChildAt(i);
        }
        throw new AssertionError("no tab " + label);
    }

    /** The one tab fragment the host shows now. */
    static Fragment shown(FragmentActivity host) {
        // assertNull fails once a second visible fragment turns up, so the result is the single
        // visible one, or null if none is visible.
        Fragment only = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull(only);
                only = f;
            }
        }
        return only;
    }

    @Test
    public void cityThenEventsSection() throws Exception {
        signUp("amy@example.com", "pw1");
        show_page page = pickCity(R.id.city_calgary);
        assertEquals("Calgary", ((TextView) page.findViewById(R.id.show_page_city)).getText().toString());
        // A signed-in user with a city reaches MainTabActivity, which starts on NearbyFm; each
        // label must show its fragment, and the Me tab holds the host-mode switch.
        page.findViewById(R.id.act_button).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        waitFor(() -> shown(host) instanceof NearbyFm);
        tab(host, "My events").performClick();
        waitFor(() -> shown(host) instanceof CreateFm);
        tab(host, "History").performClick();
        waitFor(() -> shown(host) instanceof HistoryFm);
        tab(host, "Me").performClick();
        waitFor(() -> shown(host) instanceof MeFm);
        assertNotNull(host.findViewById(R.id.tv_host_mode));
        tab(host, "Events").performClick();
        waitFor(() -> shown(host) instanceof NearbyFm);
        // Tab switches for a signed-in user start no activity, so no intent is pending.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void cityThenRentSection() throws Exception {
        show_page page = pickCity(R.id.city_toronto);
        assertEquals("Toronto", ((TextView) page.findViewById(R.id.show_page_city)).getText().toString());
        page.findViewById(R.id.rent_button).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(RentHouseAct.class.getName(), next.getComponent().getClassName());
        RentHouseAct rent = Robolectric.buildActivity(RentHouseAct.class, next).setup().get();
        // Checked without waiting, so RentHouseAct must show the listing tab by the end of setup.
        assertTrue(shown(rent) instanceof Fragment_listing);
        tab(rent, "Create a listing").performClick();
        waitFor(() -> shown(rent) instanceof Fragment_creating);
        tab(rent, "Me").performClick();
        waitFor(() -> shown(rent) instanceof Fragment_me);
    }

    @Test
    public void noCityNoSectionAndHistoryAsksToLogIn() throws Exception {
        // binds the preferences to this test's app before a late reply of an earlier test can
        assertFalse(prefs().isLogin());
        show_page page = Robolectric.buildActivity(show_page.class).setup().get();
        // With no city, the rent button gives a toast and the events button starts nothing.
        page.findViewById(R.id.rent_button).performClick();
        assertEquals("↑ Please select your city", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.act_button).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());

        page = pickCity(R.id.city_buffalo);
        page.findViewById(R.id.act_button).performClick();
        MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Whatever setup started is cleared, so the next intent read is the one the History tab
        // started: login for a signed-out user, with History itself not shown.
        shadowOf(host).clearNextStartedActivities();
        tab(host, "History").performClick();
        assertEquals(login.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shown(host) instanceof HistoryFm);
    }

    @Test
    public void rentMeTabKeepsItsPhotoWhenAPickBringsNone() throws Exception {
        show_page page = pickCity(R.id.city_toronto);
        page.findViewById(R.id.rent_button).performClick();
        RentHouseAct rent = Robolectric.buildActivity(RentHouseAct.class, shadowOf(page).getNextStartedActivity()).setup().get();
        tab(rent, "Me").performClick();
        waitFor(() -> shown(rent) instanceof Fragment_me);
        View me = shown(rent).getView();
        ImageView photo = me.findViewById(R.id.imageView);
        // A real 40 by 30 PNG in the cache directory gives the first pick a file that can be
        // decoded.
        File f = new File(app().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a picked photo is shown; a pick with no image, or one that can't be opened, keeps it
        for (Intent picked : new Intent[]{new Intent().setData(Uri.fromFile(f)), new Intent(),
                new Intent().setData(Uri.fromFile(new File(app().getCacheDir(), "gone.png")))}) {
            // Each round goes camera, popup menu, photos item, then answers the started
            // activity-for-result with RESULT_OK and the given intent; the shown bitmap must not
            // be recycled afterward.
            me.findViewById(R.id.camera).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.photos));
            shadowOf(rent).receiveResult(shadowOf(rent).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
            assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
        }
    }

    @Test
    public void historyCountsDownToAUtcDeadlineAndStopsLocatingWhenClosed() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to UTC+9 to expose a deadline read in local time; the old zone
        // is restored in finally so later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            signUp("amy@example.com", "pw1");
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // (50 × 60 + 30) minutes is 3030, times 60000 ms puts the deadline 50h30m ahead,
            // written in UTC; read as UTC the countdown starts "50h ", read as Tokyo time it would
            // fall 9 hours earlier near "41h". The extra 30 minutes keep the hour at 50 despite
            // elapsed time and the seconds the format drops.
            String deadline = utc.format(new Date(System.currentTimeMillis() + (50 * 60 + 30) * 60000L));
            String e = api().uploadActivity("Picnic", "About Picnic", "false", deadline, "0", "0", "10", "English", "1")
                    .execute().body().get(0).getMessage();
            // Bob joins Picnic, so Bob's History holds exactly one entry.
            signUp("bob@example.com", "pw2");
            api().joinRcGroup(e, "Picnic", "").execute();
            // Location permission and an enabled GPS provider let the screens register for
            // location updates.
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

            show_page page = pickCity(R.id.city_calgary);
            page.findViewById(R.id.act_button).performClick();
            ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup();
            MainTabActivity host = screen.get();
            waitFor(() -> shown(host) instanceof NearbyFm);
            // The listeners present before History are copied so the one History adds can be told
            // apart; exactly one must be new.
            List<LocationListener> before = new ArrayList<>(shadowOf(locations).getLocationUpdateListeners());
            tab(host, "History").performClick();
            waitFor(() -> shown(host) instanceof HistoryFm);
            ListView list = host.findViewById(R.id.history_listView);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            String countdown = (String) ((Map<?, ?>) list.getAdapter().getItem(0)).get("countdown");
            assertTrue(countdown, countdown.startsWith("50h "));

            List<LocationListener> history = new ArrayList<>(shadowOf(locations).getLocationUpdateListeners());
            history.removeAll(before);
            assertEquals(1, history.size());
            // Pausing, stopping and destroying the screen must remove that listener from the
            // LocationManager.
            screen.pause().stop().destroy();
            assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(history.get(0)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
