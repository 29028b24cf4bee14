/*
 * Robolectric tests that drive the search screen, SearchUserTagAct, against the backend the base
 * class sets up. Each test signs users up and posts events or circles, then starts the screen with
 * a "type" extra and an optional "searchString" extra. It then waits for the list adapter and
 * checks the rows, tab switches, paging, and which screen a tapped row opens. Every list check
 * comes after waitFor, because the replies arrive asynchronously. The user signed up last is the
 * current user, and the self-tap toast in the first test depends on that.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.CircleAdapter;
import com.brilevia.caoqing.ui.chumi.SearchUserTagAct;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiscoverSearchTest extends DiscoverBaseTest {

    /**
     * Signs a user up with a fixed password and sets only the display name through editUserInfo,
     * leaving the other fields empty and the last two as "0". Returns the new user's id so it can
     * be compared with intent extras.
     */
    private static String named(String email, String name) throws Exception {
        String uid = signUp(email, "pw");
        api().editUserInfo(name, "", "", "", "", "", "", "", "", "", "", "", "0", "0").execute();
        return uid;
    }

    @Test
    public void searchFindsEventsUsersAndCircles() throws Exception {
        String bob = named("bob@example.com", "Bob Business");
        post("Business brunch", "ac");
        post("Business talk", "ac");
        post("Jazz night", "ac");
        // Eleven matching circles, one more than the first page of ten on the circles tab, so only
        // a push-up can bring in the eleventh.
        for (int i = 1; i <= 11; i++) circle("Business club " + i, "0");
        // Bea signs up last and stays the current user, so her own row in the users tab is the one
        // that must refuse a tap.
        named("bea@example.com", "Bea Business");
        // a keyword chip of the explore tab
        SearchUserTagAct search = Robolectric.buildActivity(SearchUserTagAct.class,
                new Intent().putExtra("type", "1").putExtra("searchString", "business")).setup().get();
        ListView list = search.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // Only the two titles containing "business" appear, the later post first; "Jazz night" is
        // filtered out.
        assertEquals(List.of("Business talk", "Business brunch"), rows(list, R.id.tv_title));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_notice).getVisibility());
        assertEquals(ActivityDetailNewAct.class.getName(), tap(search, list, 0).getComponent().getClassName());

        // tv3 switches to the circles tab, whose first reply holds ten rows.
        search.findViewById(R.id.tv3).performClick();
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Pushing the list up asks for the next page, taking the count from 10 to 11.
        pushUp(list);
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("Business club 11", rows(list, R.id.item).get(10));
        Intent next = tap(search, list, 0);
        assertEquals(CreateCircleDetailAct.class.getName(), next.getComponent().getClassName());
        // Bob created every circle, so the detail intent carries his name as "creator".
        assertEquals("Bob Business", next.getStringExtra("creator"));

        // tv2 switches to the users tab; both users match the keyword, Bob listed first.
        search.findViewById(R.id.tv2).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Bob Business", "Bea Business"), rows(list, R.id.item));
        next = tap(search, list, 0);
        assertEquals(PeopleDetailAct.class.getName(), next.getComponent().getClassName());
        assertEquals(bob, next.getStringExtra("uid"));
        // Row 1 is Bea, the signed-in user, so the tap shows a toast instead of opening a profile.
        tap(search, list, 1);
        assertEquals(search.getString(R.string.can_not_add_yourself), ShadowToast.getTextOfLatestToast());

        ((SearchView) search.findViewById(R.id.sv_keyword)).setQuery("chess", true);
        // A query with no match, submitted while the users tab is shown, empties the list.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void friendSearchOnlyLooksForUsers() throws Exception {
        named("bob@example.com", "Bob");
        post("Bob's party", "ac");
        SearchUserTagAct search = Robolectric.buildActivity(SearchUserTagAct.class, new Intent().putExtra("type", "0")).setup().get();
        // Type "0" is the friend search, where the tab strip hsv is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.hsv).getVisibility());
        ((SearchView) search.findViewById(R.id.sv_keyword)).setQuery("bob", true);
        ListView list = search.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // Only the user matches; the event "Bob's party" is never listed on this screen.
        assertEquals(List.of("Bob"), rows(list, R.id.item));
    }

    @Test
    public void aTabSwitchKeepsTheShownRowsUntilItsReply() throws Exception {
        named("bob@example.com", "Bob Business");
        post("Business brunch", "ac");
        circle("Business club", "0");
        // No "type" extra, so the screen opens on the events tab with the keyword already set.
        SearchUserTagAct search = Robolectric.buildActivity(SearchUserTagAct.class,
                new Intent().putExtra("searchString", "business")).setup().get();
        ListView list = search.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // the users tab, and a tap on a shown event row before the users arrive
        search.findViewById(R.id.tv2).performClick();
        Intent next = tap(search, list, 0);
        assertEquals(ActivityDetailNewAct.class.getName(), next.getComponent().getClassName());
        // and on to the circles tab before that reply
        search.findViewById(R.id.tv3).performClick();
        // The circles tab is shown once its adapter replaces the event rows, even if the users
        // reply has not yet arrived.
        waitFor(() -> list.getAdapter() instanceof CircleAdapter);
        search.onRefresh();
        SwipeRefreshLayout swipe = search.findViewById(R.id.swipe_ly);
        // A stopped refresh spinner means the refresh reply has been applied, so the rows checked
        // next are its final state.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(List.of("Business club"), rows(list, R.id.item));
    }
}
