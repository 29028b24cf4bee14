/*
 * Exercises the main screen's explore tab. It covers the popular, featured, circle, local and
 * joined-event card rows, the taps that open detail, series, circle contents, tags and search, a
 * pull-to-refresh, a reload after a city change, and deadline formatting. Events are posted as one
 * user and their server records edited directly; the tab is then viewed as a second user with a
 * stored position. Helpers read each card's title and check whether a row's enclosing section is
 * visible.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.DisplayCircleContents;
import com.brilevia.caoqing.ui.DisplaySeries;
import com.brilevia.caoqing.ui.SelectTags;
import com.brilevia.caoqing.ui.base.MainActivity;
import com.brilevia.caoqing.ui.chumi.ChumiFm;
import com.brilevia.caoqing.ui.chumi.SearchUserTagAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DiscoverExploreTest extends DiscoverBaseTest {

    /**
     * Each card's second child is a text view; its first line holds the price label and title, as
     * in Free Jazz night, and its second line the deadline.
     */
    private static List<String> cards(LinearLayout row) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++)
            l.add(((TextView) ((LinearLayout) row.getChildAt(i)).getChildAt(1)).getText().toString().split("\n")[0]);
        return l;
    }

    /**
     * The section visibility is read from the row's grandparent, since a row can be visible inside
     * a hidden section.
     */
    private static boolean shown(LinearLayout row) {
        return ((View) row.getParent().getParent()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void exploreShowsTheEventRowsAndOpensWhatIsTapped() throws Exception {
        signUp("host@example.com", "pw");
        circle("Hikers", "0");
        String jazz = post("Jazz night", "ac"), walks = post("Photo walks", "ac");
        post("Hike day", "Hikers");
        // A cover puts Jazz night in the featured row; serialAllowPost marks Photo walks as a
        // series, so its card opens the series screen.
        server.event(jazz).cover = "jazz.png";
        server.event(walks).serialAllowPost = "all";
        signUp("amy@example.com", "pw");
        prefs().setLat("43.65");
        prefs().setLng("-79.38");
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        LinearLayout popular = main.findViewById(R.id.ll_popular_events), feature = main.findViewById(R.id.ll_feature),
                circles = main.findViewById(R.id.ll_circle_events), local = main.findViewById(R.id.ll_localmeetup);
        // Popular lists all three posts newest first; the circle's post also fills the circle row,
        // and all three share the stored position, so local holds three.
        waitFor(() -> popular.getChildCount() == 3);
        assertEquals(List.of("Free Hike day", "Free Photo walks", "Free Jazz night"), cards(popular));
        assertEquals(List.of("Free Jazz night"), cards(feature));
        assertEquals(List.of("Free Hike day"), cards(circles));
        assertEquals(3, local.getChildCount());
        // The second user has joined nothing, so the my-events section stays hidden while local
        // shows.
        assertTrue(!shown(main.findViewById(R.id.ll_my_events)) && shown(local));
        waitFor(() -> server.user("amy@example.com").lat == 43.65); // a request of its own, whose reply the tab ignores

        // Index 2 of popular is Jazz night, the oldest post, and its id is passed on to the detail
        // screen.
        popular.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetailNewAct.class.getName(), next.getComponent().getClassName());
        assertEquals(jazz, next.getStringExtra("id"));
        popular.getChildAt(1).performClick();
        assertEquals(DisplaySeries.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_circle).performClick();
        assertEquals(DisplayCircleContents.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_tags).performClick();
        assertEquals(SelectTags.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LinearLayout keys = main.findViewById(R.id.ll_search_keys);
        assertEquals(View.VISIBLE, keys.getVisibility());
        // Tapping a search keyword passes that keyword's own text as searchString.
        keys.getChildAt(2).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchUserTagAct.class.getName(), next.getComponent().getClassName());
        assertEquals(text(keys.getChildAt(2), R.id.tv_keyword), next.getStringExtra("searchString"));

        // pull to refresh: a new event, and the one amy joins shows under her events
        signUp("host@example.com", "pw");
        post("Late show", "ac");
        signUp("amy@example.com", "pw");
        api().joinRcGroup(jazz, "Jazz night", "").execute();
        // Calling onRefresh on the fragment instance stands in for the pull gesture; it reloads
        // popular to four cards and fills my events with the joined event.
        ChumiFm.getInstance().onRefresh();
        waitFor(() -> popular.getChildCount() == 4);
        assertEquals(List.of("Free Jazz night"), cards(main.findViewById(R.id.ll_my_events)));

        // a city picked elsewhere (new position, newActivity set) reloads the tab when it shows again
        signUp("host@example.com", "pw");
        api().uploadActivity("Surf camp", "On the beach", "true", "", "49.28", "-123.12", "0", "English", "ac").execute();
        signUp("amy@example.com", "pw");
        prefs().setLat("49.28");
        prefs().setLng("-123.12");
        // The new position together with the newActivity flag makes the next resume reload the
        // tab, and that reload clears the flag.
        prefs().setNewActivity(true);
        shown.pause().resume();
        // Only Surf camp lies at the new position, so local drops to one card.
        waitFor(() -> local.getChildCount() == 1);
        assertEquals(List.of("Free Surf camp"), cards(local));
        assertTrue(!prefs().newActivity());
    }

    @Test
    public void exploreCardsShowTheDeadlineInTheDeviceZoneAndOpenWithoutASeriesSetting() throws Exception {
        // Cards format deadlines in the device's default zone, so the zone is pinned here and
        // restored in finally to keep it from leaking into other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        try {
            signUp("host@example.com", "pw");
            String jazz = post("Jazz night", "ac"), walks = post("Photo walks", "ac");
            server.event(jazz).deadTime = "2030-06-01T18:30:00.000Z";
            // a deadline in another form, and no series setting at all
            server.event(walks).deadTime = "2030-06-01";
            // A date-only deadline and a null series setting must still produce a card.
            server.event(walks).serialAllowPost = null;
            signUp("amy@example.com", "pw");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            LinearLayout popular = main.findViewById(R.id.ll_popular_events);
            waitFor(() -> popular.getChildCount() == 2);
            // Photo walks was posted later, so it comes first.
            assertEquals(List.of("Free Photo walks", "Free Jazz night"), cards(popular));
            // The expected text uses the same pattern and zone, so the assertion does not depend
            // on which offset applies at that instant.
            SimpleDateFormat toronto = new SimpleDateFormat("h:mm a 'on' MMM d", Locale.CANADA);
            toronto.setTimeZone(TimeZone.getTimeZone("America/Toronto"));
            String deadline = toronto.format(Date.from(Instant.parse("2030-06-01T18:30:00Z")));
            assertEquals(deadline, ((TextView) ((LinearLayout) popular.getChildAt(1)).getChildAt(1)).getText().toString().split("\n")[1]);

            // With serialAllowPost null, the card opens the detail screen rather than the series.
            popular.getChildAt(0).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ActivityDetailNewAct.class.getName(), next.getComponent().getClassName());
            assertEquals(walks, next.getStringExtra("id"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
