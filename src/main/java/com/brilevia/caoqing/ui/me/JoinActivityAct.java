/*
 * Shows the activities returned by getHistoryActivities with pull-to-refresh, a load-more hook,
 * and an error or empty panel that retries when tapped. init binds the views, wires the listeners
 * and starts the first load. getIndex then replaces listActivity with each reply and rebinds
 * NearbyAdapter. Tapping a row opens one of three detail screens, chosen from the activity's link
 * and series fields, and passes the Activity itself as the "bean" extra.
 */
package com.brilevia.caoqing.ui.me;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.NearbyAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.DisplaySeries;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class JoinActivityAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    NearbyAdapter adapter;
    SwipeRefreshView mSwipeLayout;
    public Location mLastLocation;
    /**
     * Filled only by getIndex and read by position in the click handler; the two stay aligned
     * because each adapter is built from this list.
     */
    private List<Activity> listActivity = new ArrayList<Activity>();
    RelativeLayout rlError;
    TextView tvError;
    boolean isInit = false;
    ListView mListView;
    int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_join_activity);

        init();
    }

    private void init() {
        initAppBar(getString(R.string.me_join), R.id.top_toolbar);
        rlError = (RelativeLayout) findViewById(R.id.layout_error);
        tvError = (TextView) findViewById(R.id.tv_error);
        mSwipeLayout = (SwipeRefreshView) findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(R.color.theme_bg, R.color.theme_bg);
        mSwipeLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // getHistoryActivities takes no page argument, so load-more fetches the whole list
                // again and replaces it.
                page++;
                getIndex();
            }
        });

        rlError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry path hides the panel, shows the spinner and reloads.
                rlError.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(true);
                page = 1;
                isInit = false;
                getIndex();
            }
        });

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Linked activities, series and plain activities each open their own screen
                if (listActivity.get(position).getLink() != null
                        && !listActivity.get(position).getLink()
                                .isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(),
                            ActivityDetailAct.class);
                    intent.putExtra(
                            "bean",
                            listActivity.get(position));
                    startActivity(intent);
                } else if (!listActivity.get(position).getSerialAllowPost()
                        .isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(),
                            DisplaySeries.class);
                    intent.putExtra("bean", listActivity.get(position));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), ActivityDetailNewAct.class);
                    intent.putExtra("bean", listActivity.get(position));
                    intent.putExtra("title", listActivity.get(position).getTitle());
                    intent.putExtra("content",
                            listActivity.get(position).getContent());
                    intent.putExtra("id", listActivity.get(position).get_id());
                    // The distance extra is added only when a last location is known; otherwise
                    // the intent goes without it.
                    if (mLastLocation != null) {
                        Location l = new Location("");
                        // The geo array is read with index 0 as longitude and index 1 as latitude.
                        l.setLatitude(listActivity.get(position).getGeo()[1]);
                        l.setLongitude(listActivity.get(position).getGeo()[0]);
                        // distanceTo returns metres, so dividing by 1000 gives kilometres.
                        float dist = mLastLocation.distanceTo(l) / 1000;
                        // Going through Float.toString keeps the float's short decimal text before
                        // rounding half up to two places. For example, 1236 m gives 1.236, which
                        // is sent as the string "1.24".
                        intent.putExtra("distance", ""
                                + new BigDecimal(Float.toString(dist)).setScale(2, BigDecimal.ROUND_HALF_UP));
                    }
                    startActivity(intent);
                }
            }
        });

        // This screen loads once from init and not on each onResume, so returning from a detail
        // screen keeps the old list until the user refreshes.
        getIndex();
    }

    public void getIndex() {
        // The spinner shows before the request, and both callbacks clear it along with the
        // load-more indicator.
        mSwipeLayout.setRefreshing(true);
        Call<List<Activity>> call = API.get(this).getRetrofitService().getHistoryActivities();
        call.enqueue(new Callback<List<Activity>>() {
            @Override
            public void onResponse(Response<List<Activity>> response) {
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setLoading(false);
                if (response.isSuccess()) {
                    List<Activity> list = response.body();
                    // Replacing in place keeps the adapter's list instance, and the notify call
                    // drops the old rows before the result is checked.
                    listActivity.clear();
                    listActivity.addAll(list);
                    if (adapter != null) adapter.notifyDataSetChanged();
                    // A single entry without a creator counts as no data
                    if (listActivity.size() == 1 && listActivity.get(0).get_creator() == null) {
                        tvError.setText(getString(R.string.load_nodata));
                        rlError.setVisibility(View.VISIBLE);
                    } else if (listActivity.size() == 0) {
                        tvError.setText(getString(R.string.load_nodata));
                        rlError.setVisibility(View.VISIBLE);
                    } else {
                        // Any other reply hides the panel and attaches a fresh adapter over
                        // listActivity.
                        rlError.setVisibility(View.GONE);
                        isInit = true;
                        adapter = new NearbyAdapter(JoinActivityAct.this, listActivity, 0);
                        mListView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setLoading(false);
                // Only the no-data cases set tvError, so the failure panel shows its previous
                // text; the exception goes to a toast and the log.
                rlError.setVisibility(View.VISIBLE);
                showToast(t.toString());
                Log.d("ss", t.toString());
            }
        });
    }

    @Override
    public void onRefresh() {
        getIndex();
    }
}
