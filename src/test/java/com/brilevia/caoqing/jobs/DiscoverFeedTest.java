/*
 * Tests the nearby feed in the main tab screen. It covers pages of posts with an ad mixed in, the
 * followed-circles strip, tag tabs that filter the feed, load-more, a refresh that finds a tab
 * empty, a refresh cut short by leaving the screen, and how rows show times, tags and a failed
 * like. Data is set up as a host, the feed is viewed as a second user who follows a circle, and
 * rows are read through the list adapter, unwrapping any header adapter first.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.view.View;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.nearby.NearbyFm;
import com.brilevia.caoqing.ui.view.HorizontalListView;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

public class DiscoverFeedTest extends DiscoverBaseTest {

    @Test
    public void feedPagesWithAdsAndOffersCirclesAndTagTabs() throws Exception {
        signUp("host@example.com", "pw");
        String hikers = circle("Hikers", "0");
        circle("Chess", "5");
        // Twelve talks, one circle post and one ad make fourteen posts, more than fit in the first
        // load.
        for (int i = 1; i <= 12; i++) post("Talk " + i, "ac");
        post("Hike day", "Hikers");
        server.event(post("Buy skis", "ac")).ad = true;
        signUp("amy@example.com", "pw");
        api().follow(hikers).execute();
        MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = host.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = rows(list, R.id.tv_title);
        assertEquals(12, rows.size());
        // The followed circle's post leads the feed, and the ad sits at index 5 even though it is
        // the newest post.
        assertEquals("Hike day", rows.get(0));
        assertEquals("Buy skis", rows.get(5));
        // Position 10 of the list's own adapter shows a fixed label in its time field instead of a
        // time.
        assertEquals("赞助内容", text(list.getAdapter().getView(10, null, list), R.id.time));

        // pushing the list up at its end loads the next page under it
        pushUp(list);
        // One push adds three rows, and the oldest talk ends up last.
        waitFor(() -> list.getAdapter().getCount() == 15);
        assertEquals("Talk 1", rows(list, R.id.tv_title).get(14));

        HorizontalListView circles = host.findViewById(R.id.lv_circles), tabs = host.findViewById(R.id.lv);
        assertEquals(List.of("Hikers", "Chess"), rows(circles, R.id.item));
        Intent next = tap(host, circles, 0);
        assertEquals(CreateCircleDetailAct.class.getName(), next.getComponent().getClassName());
        assertEquals("Hikers", next.getStringExtra("title"));
        // The tabs are the two fixed tabs followed by one per followed circle; tapping tab 2
        // narrows the feed to that circle's single post.
        assertEquals(List.of(host.getString(R.string.nearby_top_tab1), host.getString(R.string.nearby_top_tab2), "Hikers"),
                rows(tabs, R.id.textview));
        tap(host, tabs, 2);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Hike day", rows(list, R.id.tv_title).get(0));
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals(login.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabPagesAppendAndAnEmptyRefreshOrALateReplyLeaveTheFeedSound() throws Exception {
        signUp("host@example.com", "pw");
        String hikers = circle("Hikers", "0");
        // Twelve posts in the tab are more than its first page of ten, so one push adds the
        // remaining two.
        for (int i = 1; i <= 12; i++) post("Hike " + i, "Hikers");
        post("Talk", "ac");
        signUp("amy@example.com", "pw");
        api().follow(hikers).execute();
        ActivityController<MainTabActivity> ctl = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity host = ctl.get();
        ListView list = host.findViewById(R.id.list_view);
        HorizontalListView tabs = host.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter() != null && tabs.getAdapter() != null && tabs.getAdapter().getCount() == 3);
        tap(host, tabs, 2);
        // Once Talk is gone, the tab's posts have replaced the main feed.
        waitFor(() -> !rows(list, R.id.tv_title).contains("Talk"));
        assertEquals(10, list.getAdapter().getCount());
        // the tab's next page goes under its first
        pushUp(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("Hike 1", rows(list, R.id.tv_title).get(11));

        // pulled down when the tab has nothing left: the old rows go
        for (com.brilevia.caoqing.backend.Store.Event e : server.events()) e.tags.clear();
        NearbyFm feed = (NearbyFm) host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NearbyFm).findFirst().get();
        // With every tag cleared the tab has no posts left, so the refresh must show the error
        // layout and drop the old rows.
        feed.onRefresh();
        waitFor(() -> host.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE && list.getChildCount() == 0);

        // pulled down, then the screen is left before the reply
        networkDown();
        SwipeRefreshView swipe = host.findViewById(R.id.swipe_ly);
        // The spinner is started by hand, as the gesture would start it; with the network down and
        // the screen destroyed before any reply, it must still stop.
        swipe.setRefreshing(true);
        feed.onRefresh();
        ctl.pause().stop().destroy();
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void feedRowsShowServerTimesAndOddDatesAndAFailedLike() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        try {
            signUp("host@example.com", "pw");
            String odd = post("Odd date", "ac"), talk = post("Talk", "ac");
            // A UTC time of 18:30 shows as 14:30 in the Eastern zone during daylight time, in
            // month-day hour:minute form.
            server.event(talk).postDate = "2030-05-01T18:30:00.000Z";
            server.event(talk).tags.add("Jazz");
            // A date with no time part should leave the time label empty.
            server.event(odd).postDate = "2026-01-01";
            signUp("amy@example.com", "pw");
            MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            ListView list = host.findViewById(R.id.list_view);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            assertEquals(List.of("Talk", "Odd date"), rows(list, R.id.tv_title));
            Adapter feed = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            View row = feed.getView(0, null, list);
            assertEquals("05-01 14:30", text(row, R.id.time));
            assertEquals(List.of("Jazz"), rows((HorizontalListView) row.findViewById(R.id.lv), R.id.textview));
            // the list hands the same row to the post with an odd date and no tags, as it does on scrolling
            feed.getView(1, row, list);
            assertEquals("", text(row, R.id.time));
            // Reuse must clear both the time and the tag strip rather than keep what the Jazz row
            // set.
            assertEquals(List.of(), rows((HorizontalListView) row.findViewById(R.id.lv), R.id.textview));

            // The like endpoint for the odd-date post answers 500, so tapping like on the reused
            // row must show the failure toast.
            server.outage("Activity/uploadLikes/" + prefs().getName() + "/ac/" + odd, 500);
            row.findViewById(R.id.iv_like).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Join failed!"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
