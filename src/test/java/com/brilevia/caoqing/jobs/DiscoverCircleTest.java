/*
 * Covers circle discovery: the recommended strip and feed, the circle detail screen's join button,
 * the followed-circles screen, the trending list, and the followed-circles feed's paging, refresh
 * and GPS use. A shared setup has one host create a free circle and a paid circle plus two posts,
 * one of them in the free circle's feed; the tests then sign in as a second user. Joining branches
 * on price and login. A free circle records a follower and opens its channel, a paid one goes to
 * payment first, and a logged-out user is sent to login.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.CircleRecommendation;
import com.brilevia.caoqing.ui.DisplayCircleContents;
import com.brilevia.caoqing.ui.DisplayMyCircles;
import com.brilevia.caoqing.ui.chumi.NearbyAct;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.nearby.BuyTicketPayAct;
import com.brilevia.caoqing.ui.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DiscoverCircleTest extends DiscoverBaseTest {

    /**
     * Returns only the free circle's id; the paid one is looked up by name later. Each signUp
     * switches the signed-in user, so callers act as whoever signed up last.
     */
    private static String hikersAndChess() throws Exception {
        signUp("host@example.com", "pw");
        String hikers = circle("Hikers", "0");
        circle("Chess", "5");
        post("Talk", "ac");
        post("Hike day", "Hikers");
        return hikers;
    }

    /**
     * The target class is checked first, so a wrong destination fails with a clear assertion
     * rather than inside setup.
     */
    private static CreateCircleDetailAct detail(Intent i) {
        assertEquals(CreateCircleDetailAct.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(CreateCircleDetailAct.class, i).setup().get();
    }

    /**
     * Returns whatever the join tap started, which is login, payment or the channel depending on
     * price, membership and login state.
     */
    private static Intent join(CreateCircleDetailAct d) {
        d.findViewById(R.id.tv_join).performClick();
        return shadowOf(d).getNextStartedActivity();
    }

    @Test
    public void recommendedCirclesLeadToJoiningOne() throws Exception {
        hikersAndChess();
        String amy = signUp("amy@example.com", "pw");
        DisplayCircleContents screen = Robolectric.buildActivity(DisplayCircleContents.class).setup().get();
        HorizontalListView strip = screen.findViewById(R.id.lv_circles);
        ListView feed = screen.findViewById(R.id.list_view);
        waitFor(() -> strip.getAdapter() != null && feed.getAdapter() != null);
        assertEquals(List.of("Hikers", "Chess"), rows(strip, R.id.item));
        // The strip keeps the circles in creation order, while the feed lists posts newest first.
        assertEquals(List.of("Hike day", "Talk"), rows(feed, R.id.tv_title));

        CreateCircleDetailAct hikers = detail(tap(screen, strip, 0));
        assertEquals("All about Hikers", text(hikers, R.id.tv_content));
        assertEquals("Free", text(hikers, R.id.tv_price));
        // A new free circle has no followers and offers Join; the tap records the user as a
        // follower, closes the screen and opens the circle's channel.
        assertEquals("0 followers", text(hikers, R.id.tv_followers));
        assertEquals("Join", text(hikers, R.id.tv_join));
        hikers.findViewById(R.id.tv_join).performClick();
        waitFor(hikers::isFinishing);
        Intent next = shadowOf(hikers).getNextStartedActivity();
        assertEquals(NearbyAct.class.getName(), next.getComponent().getClassName());
        assertEquals("Hikers", next.getStringExtra("type"));
        assertEquals(List.of(amy), server.circle("Hikers").followers);

        // a paid circle is paid for first; a logged-out user logs in first
        CreateCircleDetailAct chess = detail(tap(screen, strip, 1));
        // A price of 5 reads CAD 5; join passes the circle id to payment as planName and records
        // no follower.
        assertEquals("CAD 5", text(chess, R.id.tv_price));
        next = join(chess);
        assertEquals(BuyTicketPayAct.class.getName(), next.getComponent().getClassName());
        assertEquals(server.circle("Chess")._id, next.getStringExtra("planName"));
        assertTrue(server.circle("Chess").followers.isEmpty());
        // With the login flag cleared, the same button leads to login instead of payment.
        prefs().setLogin(false);
        assertEquals(login.class.getName(), join(chess).getComponent().getClassName());
    }

    @Test
    public void followedAndTrendingCirclesAreListed() throws Exception {
        String hikers = hikersAndChess();
        signUp("amy@example.com", "pw");
        DisplayMyCircles none = Robolectric.buildActivity(DisplayMyCircles.class).setup().get();
        // A user who follows nothing gets the circle tag strip hidden (GONE), not shown empty.
        waitFor(() -> none.findViewById(R.id.ly_circletags).getVisibility() == View.GONE);

        // The follow is made through the API, and a new screen is built so its first load picks it
        // up.
        api().follow(hikers).execute();
        DisplayMyCircles mine = Robolectric.buildActivity(DisplayMyCircles.class).setup().get();
        HorizontalListView strip = mine.findViewById(R.id.lv_circles);
        waitFor(() -> strip.getAdapter() != null);
        assertEquals(List.of("Hikers"), rows(strip, R.id.item));
        Intent next = tap(mine, strip, 0);
        assertEquals(NearbyAct.class.getName(), next.getComponent().getClassName());
        assertEquals("Hikers", next.getStringExtra("type"));

        CircleRecommendation trending = Robolectric.buildActivity(CircleRecommendation.class).setup().get();
        ListView list = trending.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("Hikers", "Chess"), rows(list, R.id.item));
        CreateCircleDetailAct member = detail(tap(trending, list, 0));
        // Once followed, the count reads 1 followers and the button reads Enter, which opens the
        // channel directly.
        assertEquals("1 followers", text(member, R.id.tv_followers));
        assertEquals("Enter", text(member, R.id.tv_join));
        assertEquals(NearbyAct.class.getName(), join(member).getComponent().getClassName());
        trending.findViewById(R.id.tv_skip).performClick();
        assertTrue(trending.isFinishing());
    }


    @Test
    public void myCirclesFeedPagesOnAfterAFailureEmptiesOnRefreshAndStopsTheGpsWhenLeft() throws Exception {
        signUp("host@example.com", "pw");
        List<String> posts = new ArrayList<>();
        // Eleven posts are one more than the first page of ten, so a single load-more should bring
        // in the last one.
        for (int i = 0; i < 11; i++) posts.add(post("Talk " + i, "ac"));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled and both permissions granted, the screen registers exactly one location
        // listener.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<DisplayMyCircles> screen = Robolectric.buildActivity(DisplayMyCircles.class).setup();
        ListView feed = screen.get().findViewById(R.id.list_view);
        waitFor(() -> feed.getCount() == 10);
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners().size());

        // a load-more that fails is asked again for the same page
        networkDown();
        // Toasts are counted before the push, so a new failure toast can be told apart from
        // earlier ones.
        int toasts = ShadowToast.shownToastCount();
        pushUp(feed);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        networkUp();
        // The retry asks for the same page again; it adds the eleventh row at index 10, which is
        // the oldest post.
        pushUp(feed);
        waitFor(() -> feed.getCount() == 11);
        assertEquals("Talk 0", rows(feed, R.id.tv_title).get(10));

        // a refresh that finds the feed empty empties the list
        for (String id : posts) api().delActivityById(id).execute();
        // Every post is gone, so the refresh must clear the list instead of keeping the stale
        // rows.
        screen.get().onRefresh();
        waitFor(() -> feed.getCount() == 0);

        // Destroying the screen must remove its GPS listener.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
    }
}
