/*
 * Drives the create-type chooser with Robolectric. Each option is tapped on a fresh chooser, and
 * the intent it starts is checked for its target screen and extras. That intent is then fed into
 * the next screen to check which rows it shows. The second test follows the series option through
 * its time-span screen, the event form and the send screen. It then reads the stored event back
 * from the test server to check the host-only posting rule and the span. Both tests sign up first.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.backend.Store;
import com.brilevia.caoqing.ui.campaign_create;
import com.brilevia.caoqing.ui.create.ActivityCreated;
import com.brilevia.caoqing.ui.create.CreateEvent;
import com.brilevia.caoqing.ui.create.CreateSendToTypeAct;
import com.brilevia.caoqing.ui.create.CreateSeriesAct;
import com.brilevia.caoqing.ui.create.CreateTypeSelectAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The create-type chooser and a series, which is created as an event with its own time span. */
public class CreateChooseTest extends CreateBaseTest {

    /**
     * Builds a new chooser on every call, so each option is tried from a clean screen. The
     * finishing check confirms the tap closed the chooser, and the returned intent is what the
     * caller inspects or launches.
     */
    private static Intent choose(int option) {
        CreateTypeSelectAct chooser = Robolectric.buildActivity(CreateTypeSelectAct.class).setup().get();
        chooser.findViewById(option).performClick();
        assertTrue(chooser.isFinishing());
        return next(chooser);
    }

    @Test
    public void chooserOpensEachForm() throws Exception {
        signUp("org@example.com", "pw1");
        // ly_3 is expected to reach CreateEvent with the isactivity extra set.
        Intent event = choose(R.id.ly_3);
        assertEquals(CreateEvent.class.getName(), event.getComponent().getClassName());
        assertTrue(event.getBooleanExtra("isactivity", false));
        // The test-event option sets istestactivity. campaign_create then shows both the
        // test-event note and the ticket row.
        Intent test = choose(R.id.test_event);
        assertTrue(test.getBooleanExtra("istestactivity", false));
        campaign_create testForm = Robolectric.buildActivity(campaign_create.class, test).setup().get();
        assertEquals(View.VISIBLE, testForm.findViewById(R.id.tv_test_event_text).getVisibility());
        assertEquals(View.VISIBLE, testForm.findViewById(R.id.ly_ticket).getVisibility());
        // A group chat reuses campaign_create but hides the ticket row.
        Intent chat = choose(R.id.tv_create_group_chat);
        campaign_create chatForm = Robolectric.buildActivity(campaign_create.class, chat).setup().get();
        assertEquals(View.GONE, chatForm.findViewById(R.id.ly_ticket).getVisibility());
        assertEquals(CreateSeriesAct.class.getName(), choose(R.id.event_series).getComponent().getClassName());
        // tv_later only has to close the chooser, so no started intent is read.
        CreateTypeSelectAct chooser = Robolectric.buildActivity(CreateTypeSelectAct.class).setup().get();
        chooser.findViewById(R.id.tv_later).performClick();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void seriesIsPostedWithItsSpanAndWhoMayPost() throws Exception {
        signUp("org@example.com", "pw1");
        startApp();
        CreateSeriesAct series = Robolectric.buildActivity(CreateSeriesAct.class, choose(R.id.event_series)).setup().get();
        // Tapping next before any time is picked must stop on the pick-time toast rather than
        // leave the screen.
        series.findViewById(R.id.tv_next).performClick();
        assertEquals(app().getString(R.string.series_pick_time), ShadowToast.getTextOfLatestToast());
        // Start and end are picked separately, and the second tap on next is only accepted after
        // both.
        pickTime(series, R.id.tv_start);
        pickTime(series, R.id.tv_end);
        ((Switch) series.findViewById(R.id.sw_hostonly)).setChecked(true);
        series.findViewById(R.id.tv_next).performClick();
        assertTrue(series.isFinishing());
        // The series span stands in for the event's own time, so tv_time is hidden and pickTime is
        // not called on this form.
        CreateEvent form = Robolectric.buildActivity(CreateEvent.class, next(series)).setup().get();
        assertEquals(View.GONE, form.findViewById(R.id.tv_time).getVisibility());
        fill(form, R.id.et_title, "Jazz weeks");
        fill(form, R.id.description, "A month of jazz");
        pickPhoto(form, R.id.campaign_camera);
        shadowOf(form).clickMenuItem(R.id.one_item);
        CreateSendToTypeAct send = Robolectric.buildActivity(CreateSendToTypeAct.class, next(form)).setup().get();
        post(send);
        Intent created = opened(send);
        assertEquals(ActivityCreated.class.getName(), created.getComponent().getClassName());
        // The acid extra of the ActivityCreated intent is the new event's id on the test server.
        Store.Event e = server.event(created.getStringExtra("acid"));
        // hostonly comes from the switch checked above. The non-empty end date and the real
        // deadline show the picked span reached the server.
        assertEquals("hostonly", e.serialAllowPost);
        assertFalse(e.endsDate.isEmpty());
        assertFalse(Store.NO_DEADLINE.equals(e.deadTime));
    }
}
