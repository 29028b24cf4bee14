/*
 * Drives the "My events" tab of MainTabActivity against the test backend: the list of events the
 * signed-in user created, the people picker that makes a group from an event's joiners, the empty
 * state that leads to the create form, and how the picker reports backend and network failures.
 * Data is set up through the API as several users, then the session is switched back to the
 * creator before the tab is opened.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.ui.campaign_create;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.create.CreatePeopleAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SectionCreateTest extends JobTestBase {

    /**
     * Uploads an event for the signed-in user and returns the message of the first reply item,
     * which the tests use as the event id.
     */
    private static String event(String title) throws Exception {
        return api().uploadActivity(title, "About " + title, "true", "2030-05-01 18:00", "51.0", "-114.0", "0", "English", "ac")
                .execute().body().get(0).getMessage();
    }

    /**
     * Builds a fresh host and selects the tab by its label with SectionPickTest.tab.
     */
    private static MainTabActivity createTab() throws Exception {
        MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        SectionPickTest.tab(host, "My events").performClick();
        return host;
    }

    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.item)).getText().toString();
    }

    @Test
    public void createdListToFansAndGroup() throws Exception {
        String olga = signUp("olga@example.com", "pw1");
        String picnic = event("Picnic");
        event("Board games");
        signUp("gus@example.com", "pw2");
        api().joinRcGroup(picnic, "Picnic", "").execute();
        signUp("gina@example.com", "pw3");
        api().joinRcGroup(picnic, "Picnic", "").execute();
        // Signing up gus and gina left gina's session in place, so olga logs in again and her uid
        // is put back in preferences too.
        api().login("olga@example.com", "pw1").execute();
        prefs().setUid(olga);

        MainTabActivity host = createTab();
        ListView list = host.findViewById(R.id.create_listView);
        waitFor(() -> list.getAdapter() != null);
        // Board games was created after Picnic yet comes first, so the later event leads the list.
        assertEquals(2, list.getCount());
        assertEquals("Board games", row(list, 0));
        assertEquals("Picnic", row(list, 1));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CreatePeopleAct.class.getName(), next.getComponent().getClassName());
        CreatePeopleAct people = Robolectric.buildActivity(CreatePeopleAct.class, next).setup().get();
        // Two users joined Picnic, so the total reads /2; confirming with nobody picked gives a
        // toast, while picking all sets the count to 2 and confirming shows a loading dialog until
        // the reply.
        assertEquals("/2", ((TextView) people.findViewById(R.id.tv_total)).getText().toString());
        people.findViewById(R.id.tv_ok).performClick();
        assertEquals("至少选择一位联系人", ShadowToast.getTextOfLatestToast());
        people.findViewById(R.id.tv_pickall).performClick();
        assertEquals("2", ((TextView) people.findViewById(R.id.tv_select)).getText().toString());
        people.findViewById(R.id.tv_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noCreatedEventsThenCreateForm() throws Exception {
        signUp("neo@example.com", "pw1");
        MainTabActivity host = createTab();
        // With no created events the tab gives the "No data!" toast, and its create button still
        // starts campaign_create with the ticket section visible.
        waitFor(() -> "No data!".equals(ShadowToast.getTextOfLatestToast()));
        host.findViewById(R.id.btn_create).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(campaign_create.class.getName(), next.getComponent().getClassName());
        campaign_create form = Robolectric.buildActivity(campaign_create.class, next).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ly_ticket).getVisibility());
        assertFalse(form.isFinishing());
    }

    @Test
    public void anEmptiedListKeepsNoRows() throws Exception {
        signUp("olga@example.com", "pw1");
        String picnic = event("Picnic");
        ActivityController<MainTabActivity> host = Robolectric.buildActivity(MainTabActivity.class).setup();
        SectionPickTest.tab(host.get(), "My events").performClick();
        ListView list = host.get().findViewById(R.id.create_listView);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        // The event is deleted outside the tab; pausing and resuming makes it load again, and an
        // empty reply must drop the adapter rather than keep the old row.
        api().delActivityById(picnic).execute();
        host.pause().resume();
        waitFor(() -> list.getAdapter() == null);
    }

    @Test
    public void groupFromFansOnAServerErrorAndWithNoNetwork() throws Exception {
        String olga = signUp("olga@example.com", "pw1");
        String picnic = event("Picnic");
        signUp("gus@example.com", "pw2");
        api().joinRcGroup(picnic, "Picnic", "").execute();
        api().login("olga@example.com", "pw1").execute();
        prefs().setUid(olga);
        MainTabActivity host = createTab();
        ListView list = host.findViewById(R.id.create_listView);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CreatePeopleAct people = Robolectric.buildActivity(CreatePeopleAct.class, shadowOf(host).getNextStartedActivity()).setup().get();
        people.findViewById(R.id.tv_pickall).performClick();

        // The same confirm is tried twice: a 500 from the group call must give an "ErrorCode:500"
        // toast, and a lost network a toast naming ConnectException; each time the loading dialog
        // must close.
        server.outage("IM/group/createMultipleUser_laterJoined", 500);
        people.findViewById(R.id.tv_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && "ErrorCode:500".equals(ShadowToast.getTextOfLatestToast()));

        networkDown();
        people.findViewById(R.id.tv_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }
}
