/*
 * Checks the screens that list what an attendee has joined or paid for: the joined list, the
 * tickets tab, the account charges and the history screen. Each test seeds events, joins or buys
 * through the API as the logged-in attendee, then opens a screen directly or through the main
 * host's bottom navigation. Because data arrive asynchronously, the tests wait for adapters or
 * rows before reading them. The tab and row helpers are shared by the tests.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.chumi.HistoryAct;
import com.brilevia.caoqing.ui.events.EventsFm;
import com.brilevia.caoqing.ui.me.DisplayAccountActivities;
import com.brilevia.caoqing.ui.me.JoinActivityAct;
import com.brilevia.caoqing.ui.me.MeFm;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AttendHistoryTest extends AttendBaseTest {

    /**
     * Builds the main host and selects a bottom-navigation item to show that tab; callers wait for
     * the tab's views to appear.
     */
    private static MainActivity tab(int item) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
        return main;
    }

    /**
     * Inflates one adapter row with no convertView and reads the text of the view with the given
     * id.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void attendeeSeesTheEventsTheyJoined() throws Exception {
        String picnic = event("Picnic");
        String gala = event("Gala");
        // Lecture is never joined, so the count of 2 below shows it is left out.
        event("Lecture");
        attendee("ann@example.com");
        api().joinRcGroup(picnic, "Picnic", "").execute();
        api().joinRcGroup(gala, "Gala", "").execute();
        MainActivity main = tab(R.id.nav_me);
        waitFor(() -> main.findViewById(R.id.rl_join) != null);
        main.findViewById(R.id.rl_join).performClick();
        JoinActivityAct joined = Robolectric.buildActivity(JoinActivityAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = joined.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Gala, created and joined after Picnic, comes first.
        assertEquals("Gala", row(list, 0, R.id.tv_title));
        assertEquals("Picnic", row(list, 1, R.id.tv_title));
        // Clicking position 1 with no view selects Picnic, whose bean is passed to the detail
        // screen as "bean".
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(joined).getNextStartedActivity();
        assertEquals(ActivityDetailNewAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(picnic, ((Activity) detail.getSerializableExtra("bean")).get_id());

        // Location permission is granted before the tab host starts, for its history screen.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The third child of the campaign bottom bar opens the history list.
        tabs.bottomBarCompaign.getChildAt(2).performClick();
        waitFor(() -> tabs.findViewById(R.id.history_listView) != null);
        ListView history = tabs.findViewById(R.id.history_listView);
        waitFor(() -> history.getAdapter() != null);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("About Gala", row(history, 0, R.id.activity_description));
    }

    @Test
    public void attendeeSeesTheirTicketsAndWhatTheyPaid() throws Exception {
        String concert = event("Concert", "Adult:20:5");
        String picnic = event("Picnic");
        // This billing hook approves every charge, so the purchase below goes through.
        server.setBilling((who, source, amount, currency) -> true);
        attendee("ann@example.com");
        api().buyTicket(concert, "", "", "", "2000", "2110", "0", 1).execute();
        api().joinRcGroup(picnic, "Picnic", "").execute();
        MainActivity main = tab(R.id.nav_tickets);
        // The container may not exist yet, so the wait checks for it and for both ticket rows.
        waitFor(() -> main.findViewById(R.id.ll_my_tickets) != null
                && ((LinearLayout) main.findViewById(R.id.ll_my_tickets)).getChildCount() == 2);
        LinearLayout tickets = main.findViewById(R.id.ll_my_tickets);
        // The paid concert is the second row and the free picnic the first.
        View paid = tickets.getChildAt(1);
        assertEquals("Concert", ((TextView) paid.findViewById(R.id.tv_event_title)).getText().toString());
        assertEquals("Amount CAD 20", ((TextView) paid.findViewById(R.id.tv_event_price)).getText().toString());
        assertEquals("2100-10-13", ((TextView) paid.findViewById(R.id.tv_event_date)).getText().toString());
        assertEquals("Amount Free", ((TextView) tickets.getChildAt(0).findViewById(R.id.tv_event_price)).getText().toString());

        // Tapping a paid ticket opens the charge list for its event, passing the id as "aid".
        paid.performClick();
        Intent charges = shadowOf(main).getNextStartedActivity();
        assertEquals(concert, charges.getStringExtra("aid"));
        DisplayAccountActivities account = Robolectric.buildActivity(DisplayAccountActivities.class, charges).setup().get();
        ListView list = account.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // Only the one charge for the concert is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Concert", row(list, 0, R.id.tv_title));
        assertEquals("-CAD 21.1", row(list, 0, R.id.tv_amount));
    }

    @Test
    public void newAttendeeHasNothingYet() throws Exception {
        event("Picnic");
        attendee("ann@example.com");
        // Built with no Intent, the joined list loads for the logged-in attendee and, finding
        // nothing, shows its error layout.
        JoinActivityAct joined = Robolectric.buildActivity(JoinActivityAct.class).setup().get();
        waitFor(() -> joined.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals("Nothing here yet", text(joined, R.id.tv_error));
        MainActivity main = tab(R.id.nav_tickets);
        waitFor(() -> main.findViewById(R.id.tv_no_tickets) != null && main.findViewById(R.id.tv_no_tickets).getVisibility() == View.VISIBLE);
        // On the empty tickets tab the ticket list is hidden and tv_no_tickets shown instead.
        assertEquals(View.GONE, main.findViewById(R.id.ll_my_tickets).getVisibility());
    }

    @Test
    public void historyScreenShowsASingleEventAndStopsLoadingOnAnError() throws Exception {
        String picnic = event("Picnic");
        attendee("ann@example.com");
        api().joinRcGroup(picnic, "Picnic", "").execute();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The controller is kept so the lifecycle can be driven to destroy later.
        ActivityController<HistoryAct> shown = Robolectric.buildActivity(HistoryAct.class).setup();
        ListView list = shown.get().findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // The header count is skipped so the first data row is read.
        assertEquals("About Picnic", row(list, list.getHeaderViewsCount(), R.id.activity_description));
        LocationManager location = (LocationManager) shown.get().getSystemService(Context.LOCATION_SERVICE);
        // One GPS request is active while the screen is shown, and none remain after destroy, so
        // teardown removes it.
        assertEquals(1, shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        shown.pause().stop().destroy();
        assertTrue(shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // With the history fetch failing, the loading dialog shown by setup must still be
        // dismissed.
        server.outage("Activity/getHistoryattended", 500);
        Robolectric.buildActivity(HistoryAct.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void ticketsShowAfterAnEmptyVisitAndWhenTheReplyComesAfterLeaving() throws Exception {
        String picnic = event("Picnic");
        String gala = event("Gala");
        attendee("ann@example.com");
        MainActivity main = tab(R.id.nav_tickets);
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        waitFor(() -> main.findViewById(R.id.tv_no_tickets) != null && main.findViewById(R.id.tv_no_tickets).getVisibility() == View.VISIBLE);
        // The tab's ticket container is kept from the first visit, so the checks below see the
        // same view that later replies fill.
        View root = EventsFm.getInstance().getView();
        LinearLayout tickets = root.findViewById(R.id.ll_my_tickets);
        // The join happens after the empty first visit, so only leaving the tab and coming back
        // can show it.
        api().joinRcGroup(picnic, "Picnic", "").execute();
        nav.setSelectedItemId(R.id.nav_me);
        // Waiting for the Me tab to resume makes the switch back a real return to the tickets tab.
        waitFor(() -> MeFm.getInstance().isResumed());
        nav.setSelectedItemId(R.id.nav_tickets);
        waitFor(() -> tickets.getChildCount() == 1);
        assertEquals(View.VISIBLE, tickets.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_no_tickets).getVisibility());

        // the tab is left before the reply comes: its rows are ready for the next visit
        api().joinRcGroup(gala, "Gala", "").execute();
        nav.setSelectedItemId(R.id.nav_me);
        // Running pending transactions after each switch swaps the fragments at once, so the tab
        // is entered and left again before the server replies.
        main.getSupportFragmentManager().executePendingTransactions();
        nav.setSelectedItemId(R.id.nav_tickets);
        main.getSupportFragmentManager().executePendingTransactions();
        nav.setSelectedItemId(R.id.nav_me);
        main.getSupportFragmentManager().executePendingTransactions();
        // The late reply still fills the kept container, giving rows for both Picnic and Gala.
        waitFor(() -> tickets.getChildCount() == 2);
    }

    @Test
    public void joinedListWithoutNetworkStopsRefreshing() throws Exception {
        attendee("ann@example.com");
        // With the network off the load fails. The error layout shows, and the pull-to-refresh
        // spinner must be stopped.
        networkDown();
        JoinActivityAct joined = Robolectric.buildActivity(JoinActivityAct.class).setup().get();
        waitFor(() -> joined.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertFalse(((SwipeRefreshLayout) joined.findViewById(R.id.swipe_ly)).isRefreshing());
    }
}
