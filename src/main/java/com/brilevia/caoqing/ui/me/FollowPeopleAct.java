/*
 * Lists circles for the current user with pull-to-refresh, a load-more hook, and an error or empty
 * panel that doubles as a retry button; the "type" extra chooses between getFollow and
 * getFollowed. init wires the views and listeners once from onCreate, while getIndex does the
 * loading. getIndex runs on every onResume and on each refresh, load-more or retry gesture. It
 * fetches the full list for the user id from MyPreference and replaces the contents of
 * listActivity, which the item click handler reads by position to open CreateCircleDetailAct.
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

import com.brilevia.caoqing.adpaters.CircleAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Circle;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class FollowPeopleAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    ArrayList<HashMap<String, Object>> list;
    CircleAdapter adapter;
    SwipeRefreshView mSwipeLayout;
    public Location mLastLocation;
    /**
     * Shared by the network callbacks and the click handler, and passed to every new
     * CircleAdapter, so row positions index straight into it.
     */
    private List<Circle> listActivity = new ArrayList<Circle>();
    RelativeLayout rlError;
    TextView tvError;
    int indexPage = 0;
    boolean isInit = false;
    String type = "";
    ListView mListView;
    int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_follow_people);

        init();
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate means the list is fetched on first display and
        // again whenever the user comes back, for example from CreateCircleDetailAct.
        getIndex();
        super.onResume();
    }

    private void init() {
        // The title is chosen from the raw extra before type is assigned; a missing extra is
        // unequal to "0" and gives me_followed.
        initAppBar(getString("0".equals(getIntent().getStringExtra("type")) ? R.string.me_follow : R.string.me_followed), R.id.top_toolbar);
        type = getIntent().getStringExtra("type");
        rlError = (RelativeLayout) findViewById(R.id.layout_error);
        tvError = (TextView) findViewById(R.id.tv_error);
        mSwipeLayout = (SwipeRefreshView) findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(R.color.theme_bg, R.color.theme_bg);
        mSwipeLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // getIndex sends no page value, so a load-more gesture re-requests the same full
                // list and replaces it rather than appending.
                page++;
                getIndex();
            }
        });

        rlError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error panel hides it, shows the spinner and reloads.
                rlError.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(true);
                page = 1;
                isInit = false;
                getIndex();
            }
        });

        mListView = (ListView) findViewById(R.id.list_view);
        // Type "0" lists the circles the user follows, anything else the followed ones
        if ("0".equals(type)) {
            getSupportActionBar().setTitle(getString(R.string.me_follow));
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), CreateCircleDetailAct.class);
                // The position matches listActivity because the adapter was built from this same
                // list.
                Circle circle = listActivity.get(position);
                intent.putExtra("_id", circle.get_id());
                intent.putExtra("title", circle.getChannelId());
                intent.putExtra("content", circle.getDes());
                intent.putExtra("price", circle.getPrice());
                intent.putExtra("creator", circle.getUser().getUsername());
                intent.putExtra("creator_id", circle.getUser().get_id());
                intent.putExtra("cover", circle.getCover());
                // putStringArrayListExtra needs an ArrayList, so the followers array is copied
                // into one.
                intent.putStringArrayListExtra("followers",
                        new ArrayList<String>(Arrays.asList(circle.getFollowers())));
                startActivity(intent);
            }
        });

    }

    public void getIndex() {
        // The spinner is shown before the request and cleared when the reply or failure comes back.
        mSwipeLayout.setRefreshing(true);

        String uid = MyPreference.getInstance(getApplication()).getUid();
        // The two branches differ only in the endpoint, and their callbacks carry the same
        // handling, so a change to one must be mirrored in the other.
        if ("0".equals(type)) {
            Call<List<Circle>> call = API.get(this).getRetrofitService().getFollow(uid);
            call.enqueue(new Callback<List<Circle>>() {
                @Override
                public void onResponse(Response<List<Circle>> response) {
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    if (response.isSuccess()) {
                        List<Circle> list = response.body();
                        // Clearing and then adding replaces the previous result in place, so
                        // repeated refreshes never pile up entries; the existing adapter is
                        // notified so it stops showing old rows.
                        listActivity.clear();
                        listActivity.addAll(list);
                        if (adapter != null) adapter.notifyDataSetChanged();
                        // An empty reply sets the no-data text and shows the panel, leaving any
                        // previous adapter attached to the now empty list.
                        if (listActivity.size() == 0) {
                            tvError.setText(getString(R.string.load_nodata));
                            rlError.setVisibility(View.VISIBLE);
                        } else {
                            rlError.setVisibility(View.GONE);
                            isInit = true;
                            // Each non-empty reply attaches a fresh adapter over the same list
                            // instance.
                            adapter = new CircleAdapter(FollowPeopleAct.this, listActivity);
                            mListView.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    // tvError is set only in the empty case, so the panel keeps whatever text it
                    // last held. The exception text goes to a toast and the debug log.
                    rlError.setVisibility(View.VISIBLE);
                    showToast(t.toString());
                    Log.d("ss", t.toString());
                }
            });
        } else {
            Call<List<Circle>> call = API.get(this).getRetrofitService().getFollowed(uid);
            call.enqueue(new Callback<List<Circle>>() {
                @Override
                public void onResponse(Response<List<Circle>> response) {
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    if (response.isSuccess()) {
                        List<Circle> list = response.body();
                        // Same in-place replacement as the other branch, here for the getFollowed
                        // reply.
                        listActivity.clear();
                        listActivity.addAll(list);
                        if (adapter != null) adapter.notifyDataSetChanged();
                        // An empty reply shows the no-data panel here too.
                        if (listActivity.size() == 0) {
                            tvError.setText(getString(R.string.load_nodata));
                            rlError.setVisibility(View.VISIBLE);
                        } else {
                            rlError.setVisibility(View.GONE);
                            isInit = true;
                            adapter = new CircleAdapter(FollowPeopleAct.this, listActivity);
                            mListView.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Both indicators are cleared before the panel appears, matching the other
                    // branch's failure path.
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    rlError.setVisibility(View.VISIBLE);
                    showToast(t.toString());
                    Log.d("ss", t.toString());
                }
            });
        }

    }

    @Override
    public void onRefresh() {
        getIndex();
    }
}
