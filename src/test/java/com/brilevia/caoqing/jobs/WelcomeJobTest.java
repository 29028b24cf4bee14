/*
 * Robolectric tests of the first-run choice between attendee and organizer. pickMode taps a
 * welcome button, checks that the welcome screen started MainActivity and finished, and then
 * builds MainActivity from that same intent. Each test checks the stored host-mode flag and which
 * bottom tabs exist.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.ui.WelcomeActivity;
import com.brilevia.caoqing.ui.base.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeJobTest extends JobTestBase {

    private MainActivity pickMode(int button) throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(button).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Building from the started intent keeps any extras the welcome screen put on it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void attendeeGetsTheAttendeeTabs() throws Exception {
        MainActivity main = pickMode(R.id.btn_attendee);
        assertFalse(prefs().isHostMode());
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // Attendee mode gets the explore tab and no dashboard tab; organizer mode gets the
        // dashboard.
        assertTrue(nav.getMenu().findItem(R.id.nav_explore) != null);
        assertTrue(nav.getMenu().findItem(R.id.nav_dashboard) == null);
    }

    @Test
    public void organizerGetsTheDashboard() throws Exception {
        MainActivity main = pickMode(R.id.btn_organizer);
        assertTrue(prefs().isHostMode());
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        assertTrue(nav.getMenu().findItem(R.id.nav_dashboard) != null);
    }
}
