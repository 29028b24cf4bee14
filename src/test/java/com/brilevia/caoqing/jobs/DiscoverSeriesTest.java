package com.brilevia.caoqing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.DisplaySeries;
import com.brilevia.caoqing.ui.create.CreateSeriesContent;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiscoverSeriesTest extends DiscoverBaseTest {

    private static String series(String title, String allow) throws Exception {
        String id = post(title, "ac");
        server.event(id).serialAllowPost = allow;
        return id;
    }

    private static DisplaySeries open(String id) throws Exception {
        Intent i = new Intent(app(), DisplaySeries.class).putExtra("bean", api().getActivityInfo(id).execute().body());
        return Robolectric.buildActivity(DisplaySeries.class, i).setup().get();
    }

    private static void write(DisplaySeries screen, String title, String content) throws Exception {
        screen.findViewById(R.id.tv_bottom).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateSeriesContent.class.getName(), next.getComponent().getClassName());
        CreateSeriesContent form = Robolectric.buildActivity(CreateSeriesContent.class, next).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText(title);
        ((EditText) form.findViewById(R.id.et_content)).setText(content);
        form.findViewById(R.id.tv_done).performClick();
        if (!content.isEmpty()) waitFor(form::isFinishing);
    }

    @Test
    public void postsWrittenIntoASeriesShowInItsFeed() throws Exception {
        signUp("host@example.com", "pw");
        String walks = series("Photo walks", "all");
        post("Jazz night", "ac");
        write(open(walks), "Harbour at dawn", "Meet at the pier");
        signUp("amy@example.com", "pw");
        DisplaySeries screen = open(walks);
        write(screen, "Lost camera", "");
        assertEquals("Please enter a title and content", ShadowToast.getTextOfLatestToast());
        write(screen, "Old town", "Bring a tripod");
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(server.events().stream().anyMatch(e -> e.title.equals("Old town") && e.tags.contains(walks)));

        DisplaySeries again = open(walks);
        ListView feeds = again.findViewById(R.id.lv_feeds);
        waitFor(() -> feeds.getAdapter() != null);
        assertEquals(List.of("Photo walks", "Old town", "Harbour at dawn"), rows(feeds, R.id.tv_title));
        assertEquals(ActivityDetailNewAct.class.getName(), tap(again, feeds, 1).getComponent().getClassName());
    }

    @Test
    public void onlyTheHostPostsIntoAHostOnlySeries() throws Exception {
        signUp("host@example.com", "pw");
        String diary = series("Host diary", "hostonly");
        assertEquals(View.VISIBLE, open(diary).findViewById(R.id.tv_bottom).getVisibility());
        signUp("amy@example.com", "pw");
        assertEquals(View.GONE, open(diary).findViewById(R.id.tv_bottom).getVisibility());
    }
}
