/*
 * Checks the channel screen that lists the posts of one tag. It is reached from a tag chip on the
 * circle feed, refreshed by a pull-down, sends logged-out users to login and drops its location
 * requests once closed. Posts are made through the app's own upload call, then the screens are
 * built with Robolectric and polled until their asynchronous loads arrive.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.DisplayCircleContents;
import com.brilevia.caoqing.ui.chumi.NearbyAct;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.view.HorizontalListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DiscoverChannelTest extends DiscoverBaseTest {

    /**
     * Sends a downward drag of 390 pixels straight to the list's own touch handling, which is the
     * gesture that refreshes this list.
     */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void aTagChipOpensItsChannelFeed() throws Exception {
        signUp("host@example.com", "pw");
        post("Jazz night", "ac");
        post("Hike day", "Hikers");
        post("Summit", "Hikers");
        DisplayCircleContents feed = Robolectric.buildActivity(DisplayCircleContents.class).setup().get();
        ListView rows = feed.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter() != null);
        // The chips sit inside the feed's first row; only Hikers has tagged posts, so chip 0 is
        // Hikers.
        HorizontalListView chips = rows.getAdapter().getView(0, null, rows).findViewById(R.id.lv);
        Intent next = tap(feed, chips, 0);
        assertEquals(NearbyAct.class.getName(), next.getComponent().getClassName());
        assertEquals("Hikers", next.getStringExtra("type"));

        NearbyAct channel = Robolectric.buildActivity(NearbyAct.class, next).setup().get();
        ListView list = channel.findViewById(R.id.list_view);
        // Only the two Hikers posts appear, newest first; Jazz night was posted with no feed and
        // is left out.
        waitFor(() -> rows(list, R.id.tv_title).size() == 2);
        assertEquals(List.of("Summit", "Hike day"), rows(list, R.id.tv_title));
        // Tapping a post row opens that post's detail screen.
        next = tap(channel, list, 2);
        assertEquals(ActivityDetailNewAct.class.getName(), next.getComponent().getClassName());

        post("Camp out", "Hikers");
        // A post made after the first load shows up, at the top, only after the pull-down.
        pullDown(list);
        waitFor(() -> rows(list, R.id.tv_title).size() == 3);
        assertEquals("Camp out", rows(list, R.id.tv_title).get(0));
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        // No one is signed in, so setup alone starts the login screen.
        NearbyAct channel = Robolectric.buildActivity(NearbyAct.class, new Intent().putExtra("type", "Hikers")).setup().get();
        assertEquals(login.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedChannelNoLongerAsksForTheLocation() throws Exception {
        signUp("host@example.com", "pw");
        // Once coarse location is granted, the open channel registers network-provider updates;
        // destroying it must remove every one of them.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<NearbyAct> shown = Robolectric.buildActivity(NearbyAct.class, new Intent().putExtra("type", "Hikers")).setup();
        LocationManager location = (LocationManager) shown.get().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(location).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        shown.pause().stop().destroy();
        assertTrue(shadowOf(location).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
