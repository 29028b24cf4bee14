/*
 * Robolectric tests of the series screen, DisplaySeries. A series is an event whose
 * serialAllowPost field is set directly on the backend's stored record. The screen is opened by
 * fetching that event through the api and passing it as the "bean" extra. A post is written by
 * tapping tv_bottom, building CreateSeriesContent from the intent that tap starts, filling in the
 * form and tapping done. The tests then check the backend's stored events, the feed order, the
 * host label, who may post, failure toasts and how times are shown. Sign-up makes the new user
 * current, so the order of the signUp calls decides who is host and who writes each post.
 */
package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.backend.Store;
import com.brilevia.caoqing.ui.DisplaySeries;
import com.brilevia.caoqing.ui.create.CreateSeriesContent;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiscoverSeriesTest extends DiscoverBaseTest {

    /**
     * Posts an ordinary event as the current user, who becomes the host, then sets serialAllowPost
     * on the server's copy; the tests use "all" and "hostonly".
     */
    private static String series(String title, String allow) throws Exception {
        String id = post(title, "ac");
        server.event(id).serialAllowPost = allow;
        return id;
    }

    private static DisplaySeries open(String id) throws Exception {
        // The event is fetched fresh on every call, so a screen opened later carries the posts
        // written since.
        Intent i = new Intent(app(), DisplaySeries.class).putExtra("bean", api().getActivityInfo(id).execute().body());
        return Robolectric.buildActivity(DisplaySeries.class, i).setup().get();
    }

    private static void write(DisplaySeries screen, String title, String content) throws Exception {
        screen.findViewById(R.id.tv_bottom).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The write button must start the post form, and the test builds that form from the
        // captured intent.
        assertEquals(CreateSeriesContent.class.getName(), next.getComponent().getClassName());
        CreateSeriesContent form = Robolectric.buildActivity(CreateSeriesContent.class, next).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText(title);
        ((EditText) form.findViewById(R.id.et_content)).setText(content);
        form.findViewById(R.id.tv_done).performClick();
        // An empty content is refused with a toast and the form stays open, so waiting for it to
        // finish would not succeed; that case is checked by the caller.
        if (!content.isEmpty()) waitFor(form::isFinishing);
    }

    @Test
    public void postsWrittenIntoASeriesShowInItsFeed() throws Exception {
        signUp("host@example.com", "pw");
        String walks = series("Photo walks", "all");
        // A plain event outside the series, which must not show in the feed.
        post("Jazz night", "ac");
        write(open(walks), "Harbour at dawn", "Meet at the pier");
        // Amy becomes the current user and is not the host; "all" still lets her post.
        signUp("amy@example.com", "pw");
        DisplaySeries screen = open(walks);
        write(screen, "Lost camera", "");
        assertEquals("Please enter a title and content", ShadowToast.getTextOfLatestToast());
        write(screen, "Old town", "Bring a tripod");
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        // A series post is stored as its own event, tagged with the series id.
        assertTrue(server.events().stream().anyMatch(e -> e.title.equals("Old town") && e.tags.contains(walks)));

        DisplaySeries again = open(walks);
        ListView feeds = again.findViewById(R.id.lv_feeds);
        waitFor(() -> feeds.getAdapter() != null);
        // The series itself heads the feed, followed by its posts, latest first; "Jazz night" is
        // absent.
        assertEquals(List.of("Photo walks", "Old town", "Harbour at dawn"), rows(feeds, R.id.tv_title));
        // Row 1 is a post, and tapping it opens that post's event detail.
        assertEquals(ActivityDetailNewAct.class.getName(), tap(again, feeds, 1).getComponent().getClassName());
    }

    @Test
    public void onlyTheHostPostsIntoAHostOnlySeries() throws Exception {
        signUp("host@example.com", "pw");
        String diary = series("Host diary", "hostonly");
        assertEquals(View.VISIBLE, open(diary).findViewById(R.id.tv_bottom).getVisibility());
        signUp("amy@example.com", "pw");
        // With "hostonly", the write button is shown to the host but hidden from anyone else.
        assertEquals(View.GONE, open(diary).findViewById(R.id.tv_bottom).getVisibility());
    }

    @Test
    public void theHostLabelMarksOnlyTheHostsPostsAndAFailedLikeSaysSo() throws Exception {
        signUp("host@example.com", "pw");
        String walks = series("Photo walks", "all");
        write(open(walks), "Harbour at dawn", "Meet at the pier");
        signUp("amy@example.com", "pw");
        write(open(walks), "Old town", "Bring a tripod");
        DisplaySeries screen = open(walks);
        ListView feeds = screen.findViewById(R.id.lv_feeds);
        waitFor(() -> feeds.getAdapter() != null && feeds.getAdapter().getCount() == 3);
        assertEquals(List.of("Photo walks", "Old town", "Harbour at dawn"), rows(feeds, R.id.tv_title));
        // Row 2 is the host's "Harbour at dawn", so its host label tv_demo is shown.
        View row = feeds.getAdapter().getView(2, null, feeds);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_demo).getVisibility());
        // the list hands the host's row to amy's post, as it does on scrolling
        feeds.getAdapter().getView(1, row, feeds);
        assertEquals("Old town", text(row, R.id.tv_title));
        assertEquals(View.GONE, row.findViewById(R.id.tv_demo).getVisibility());

        String oldTown = server.events().stream().filter(e -> e.title.equals("Old town")).findFirst().get()._id;
        // Makes the like endpoint for "Old town" fail with status 500; the path is built from the
        // prefs name, the "ac" kind and the event id.
        server.outage("Activity/uploadLikes/" + prefs().getName() + "/ac/" + oldTown, 500);
        row.findViewById(R.id.iv_like).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Join failed!"));
    }

    @Test
    public void seriesTimesAreTheServersUtcTimesInTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Toronto keeps daylight time (UTC−4) in May. So 18:30Z is shown as 02:30 PM the same day,
        // and 16:05Z as 12:05.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        try {
            signUp("host@example.com", "pw");
            String walks = series("Photo walks", "all");
            server.event(walks).deadTime = "2030-05-01T18:30:00.000Z";
            write(open(walks), "Harbour at dawn", "Meet at the pier");
            write(open(walks), "Old town", "Bring a tripod");
            for (Store.Event e : server.events()) {
                if (e.title.equals("Old town")) e.postDate = "2030-05-02T16:05:00.000Z";
                // A date with no time part, which the feed must show as an empty time.
                if (e.title.equals("Harbour at dawn")) e.postDate = "2030-05-01";
            }
            DisplaySeries screen = open(walks);
            ListView feeds = screen.findViewById(R.id.lv_feeds);
            waitFor(() -> feeds.getAdapter() != null && feeds.getAdapter().getCount() == 3);
            // Row 0 is the series header, which shows the deadline in the device zone rather than
            // in UTC.
            assertEquals(screen.getString(R.string.date) + ": 02:30 PM on 2030-05-01", text(feeds.getAdapter().getView(0, null, feeds), R.id.tv_start));
            assertEquals("Old town", text(feeds.getAdapter().getView(1, null, feeds), R.id.tv_title));
            assertEquals("05-02 12:05", text(feeds.getAdapter().getView(1, null, feeds), R.id.time));
            assertEquals("", text(feeds.getAdapter().getView(2, null, feeds), R.id.time));
        } finally {
            // The default zone is process-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
