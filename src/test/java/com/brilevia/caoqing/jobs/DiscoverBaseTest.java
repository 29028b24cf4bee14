package com.brilevia.caoqing.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.JobTestBase;
import com.brilevia.caoqing.ui.create.CreateCircleAct;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The discover jobs' setup: posts and circles made through the app's own calls and screens. */
public abstract class DiscoverBaseTest extends JobTestBase {

    /** A post of the signed-in user through the app's text upload; type is the feed it goes to ("ac": none). */
    static String post(String title, String type) throws Exception {
        return api().uploadActivity(title, "About " + title, "true", "", "43.65", "-79.38", "0", "English", type)
                .execute().body().get(0).getMessage();
    }

    /** A circle of the signed-in user, made on the app's circle form; its id. */
    static String circle(String name, String price) throws Exception {
        Intent i = new Intent(app(), CreateCircleAct.class).putExtra("payType", "0".equals(price) ? "false" : "true")
                .putExtra("price", price);
        CreateCircleAct form = Robolectric.buildActivity(CreateCircleAct.class, i).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_content)).setText("All about " + name);
        form.findViewById(R.id.tv_done).performClick();
        waitFor(form::isFinishing);
        return server.circle(name)._id;
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of view id in each row the list shows. */
    static List<String> rows(AdapterView<?> list, int id) {
        List<String> l = new ArrayList<>();
        Adapter a = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) l.add(text(a.getView(i, null, list), id));
        return l;
    }

    /** A finger scrolling the list to its end and pushing it further up (the swipe view's load more). */
    static void pushUp(ListView list) {
        for (int i = 0; i < 50 && list.canScrollVertically(1); i++) list.scrollListBy(500);
        long t = SystemClock.uptimeMillis();
        View swipe = (View) list.getParent();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 50, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    /** Taps row i of the list as a finger would, and returns the screen it started. */
    static Intent tap(android.app.Activity host, AdapterView<?> list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return shadowOf(host).getNextStartedActivity();
    }
}
