/*
 * Shows a horizontal row of recommended circles above a list of activities mixed with ads, both
 * filled by asynchronous API calls that init starts once the toolbar and views are bound.
 * getRecommendCircles stores the returned circles in circleList, which the row's click handler
 * indexes by position to open a circle's details. getIndex fetches a feed page, splices its ads
 * into it and builds a NearbyAdapter over listActivity, which the list's click handler also
 * indexes by position. The isInit and isClickTab flags decide whether a feed response replaces the
 * list or is appended to it. A per-user request counter kept in MyPreference is read before each
 * feed call and raised after each response.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.IconCircleAdapter;
import com.brilevia.caoqing.adpaters.NearbyAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.ActivityAndAds;
import com.brilevia.caoqing.models.Circle;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.view.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.Response;

public class DisplayCircleContents extends AppCompatActivity {

    HorizontalListView lv_circles;
    ArrayList<HashMap<String, Object>> list;
    NearbyAdapter adapter;
    HorizontalListView lv;
    ListView mListView;
    ImageView ivShare;
    /**
     * Replaced wholesale by each successful recommend-circles response; positions tapped in
     * lv_circles index into it, so it must stay the list the IconCircleAdapter was built on.
     */
    List<Circle> circleList = new ArrayList<>();
    /**
     * Feed items and spliced-in ads in display order; the list click handler reads it by position,
     * so it has to match what the NearbyAdapter shows.
     */
    private List<Activity> listActivity = new ArrayList<Activity>();
    /**
     * Not assigned within this class; whatever it holds when a first feed page arrives is handed
     * to the NearbyAdapter.
     */
    public Location mLastLocation;

    /**
     * Set true when the recommend call returns no circles, in which case the row is left without
     * an adapter.
     */
    boolean circleTagsEmpty = false;
    /**
     * Per-user request count sent with the feed call; stays "0" when logged out or when nothing is
     * stored for the user.
     */
    String apiCount = "0";
    /**
     * Feed page sent to the server; nothing in this class changes it, so every getIndex call asks
     * for page 0.
     */
    int page = 0;
    String type = "ac";
    /**
     * False until the first successful feed response; while false, or while isClickTab is true, a
     * response replaces listActivity instead of being appended. isClickTab is never set true in
     * this class.
     */
    boolean isInit=false;
    boolean isClickTab=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_circle_contents);
        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tool_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen when the toolbar's up arrow, enabled in initAppBar, is pressed.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The create item is consumed after a debug log and starts nothing.
            case R.id.campaign_create: {
                Log.d("_DEBUG_", "create");
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    private void initAppBar(String title) {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Needs setContentView to have run so the toolbar can be found; getSupportActionBar below
        // returns the bar that this call installs.
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    private void init() {

        initAppBar(getString(R.string.chumi_search_circle));


        lv_circles = (HorizontalListView) findViewById(R.id.lv_circles);
        // A tap opens the circle detail screen with fields copied from circleList at the same
        // position; each circle is expected to carry a user, whose name and id are read.
        lv_circles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DisplayCircleContents.this, CreateCircleDetailAct.class);
                intent.putExtra("title", circleList.get(position).getChannelId());
                intent.putExtra("content", circleList.get(position).getDes());
                intent.putExtra("price", circleList.get(position).getPrice());
                intent.putExtra("_id", circleList.get(position).get_id());
                intent.putExtra("creator", circleList.get(position).getUser().getUsername());
                intent.putExtra("creator_id", circleList.get(position).getUser().get_id());
                // Followers arrive as an array and are wrapped in an ArrayList because
                // putStringArrayListExtra accepts only ArrayList<String>.
                intent.putStringArrayListExtra("followers", new ArrayList<>(Arrays.asList(circleList.get(position).getFollowers())));
                intent.putExtra("cover", circleList.get(position).getCover());

                startActivity(intent);
            }

        });


        mListView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<HashMap<String, Object>>();
        lv = (HorizontalListView) findViewById(R.id.lv);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A null link also takes this branch, because "".equals(null) is false; only an
                // empty link opens ActivityDetailNewAct with title, content and id as separate
                // extras.
                if (!"".equals(listActivity.get(position).getLink())) {
                    Intent intent = new Intent(DisplayCircleContents.this, ActivityDetailAct.class);
                    intent.putExtra("bean", listActivity.get(position));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DisplayCircleContents.this, ActivityDetailNewAct.class);
                    intent.putExtra("title", listActivity.get(position).getTitle());
                    intent.putExtra("content", listActivity.get(position).getContent());
                    intent.putExtra("id", listActivity.get(position).get_id());
                    intent.putExtra("bean", listActivity.get(position));
                    startActivity(intent);
                }
            }
        });


        // Both calls only enqueue requests, so their callbacks run later and in either order;
        // neither uses the other's result.
        getIndex();
        getRecommendCircles();

    }

    private void getRecommendCircles() {
        API.get(DisplayCircleContents.this)
                .getRetrofitService()
                .getRecommendCircles()

                .enqueue(new retrofit.Callback<List<Circle>>() {
                    @Override
                    public void onResponse(Response<List<Circle>> response) {

                        // Unsuccessful responses and failures leave the circle row as it was.
                        if (response.isSuccess()) {

                            circleList = response.body();

                            if (circleList.size() == 0) {

                                circleTagsEmpty = true;

                            } else {
                                IconCircleAdapter adapter = new IconCircleAdapter(DisplayCircleContents.this, circleList);
                                lv_circles.setAdapter(adapter);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }


    public void getIndex() {

        SimpleDateFormat sdf;

        // HH is the 24-hour field, so 15:05 formats as "15:05". Time zone and locale are the
        // device defaults.
        sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        String strDate = sdf.format(new Date());
        String lat = MyPreference.getInstance(this).getLat();
        String lng = MyPreference.getInstance(this).getLng();

        // When no latitude is stored both coordinates are sent as "0".
        if (lat == null) {
            lat = "0";
            lng = "0";
        }

        String chinese = "";
        String english = "";

        if (MyPreference.getInstance(this).getLanguageChinese() == 1) {
            chinese = "Chinese";
        }

        if (MyPreference.getInstance(this).getLanguageEnglish() == 1) {
            english = "English";
        }

        if (MyPreference.getInstance(this).isLogin()) {

            String data = MyPreference.getInstance(this).getIndexApiRequestCount(MyPreference.getInstance(this).getUid());

            if (data != null && !"".equals(data))
                apiCount = data;
        }

        // Language argument example: both flags on gives "English Chinese", only Chinese gives "
        // Chinese" with a leading space, and neither gives an empty string.
        API.get(DisplayCircleContents.this)
                .getRetrofitService()
                .getActivitiesAndAds("" + page, lat, lng, strDate, english + (chinese.isEmpty() ? "" : " " + chinese), type, apiCount)
                .enqueue(new retrofit.Callback<ActivityAndAds>() {
                    @Override
                    public void onResponse(Response<ActivityAndAds> response) {

                        // The stored counter is raised on every response, successful or not, but
                        // only when a value already exists: "4" is saved back as "5". onFailure
                        // leaves it unchanged.
                        if (MyPreference.getInstance(getApplicationContext()).isLogin()) {

                            String data = MyPreference.getInstance(getApplicationContext()).getIndexApiRequestCount(MyPreference.getInstance(getApplicationContext()).getUid());

                            if (data != null && !"".equals(data)) {
                                int count = Integer.parseInt(data) + 1;
                                MyPreference.getInstance(getApplicationContext()).setIndexApiRequestCount(MyPreference.getInstance(getApplicationContext()).getUid(), count + "");
                            }

                        }

                        if (response.isSuccess()) {

                            ActivityAndAds data = response.body();


                            // The first response, or one after a tab click, rebuilds the list from
                            // scratch; every later response appends.
                            if (isInit == false || isClickTab) {

                                isInit = true;

                                // Clearing empties the list object the previous adapter still
                                // holds before the field is pointed at the new feed.
                                if (listActivity != null)
                                    listActivity.clear();

                                listActivity = data.getFeed();

                                // Mark ads and insert them at every fifth position of the feed
                                for (Activity add : data.getAds()) {

                                    add.setFlag(1);

                                    // The bound is re-read each pass, so inserts lengthen the
                                    // walk: a 10-item feed with one ad gets that same ad object at
                                    // indexes 5 and 10, ending with 12 items. Each further ad
                                    // repeats this on the already lengthened list.
                                    for (int i = 0; i < listActivity.size(); i++) {
                                        if (!(i == 0) && (i % 5 == 0)) {
                                            listActivity.add(i, add);
                                        }
                                    }
                                }

                                if (listActivity == null || listActivity.size() == 0) {
                                    return;
                                }

                                // A fresh adapter is set on every rebuild and receives whatever
                                // mLastLocation holds at this moment.
                                adapter = new NearbyAdapter(DisplayCircleContents.this, listActivity, 1);
                                adapter.setmLastLocation(mLastLocation);
                                mListView.setAdapter(adapter);

                            } else {

                                // Ads are spliced into the new page alone, at that page's own
                                // multiples of five, before it is appended to the existing list.
                                List<Activity> mTempList = data.getFeed();

                                for (Activity add : data.getAds()) {

                                    add.setFlag(1);

                                    for (int i = 0; i < mTempList.size(); i++) {
                                        if (!(i == 0) && (i % 5 == 0)) {
                                            mTempList.add(i, add);
                                        }
                                    }
                                }

                                listActivity.addAll(mTempList);

                                if (listActivity == null ||listActivity.size() == 0) {
                                    return;
                                }

                                if(adapter==null){
                                    adapter = new NearbyAdapter(DisplayCircleContents.this, listActivity, 0);
                                }else {
                                    // The adapter gets the same listActivity object back; the
                                    // notify below makes the list view redraw with the appended
                                    // items.
                                    adapter.setNearbyInfoList(listActivity);
                                }

                                adapter.notifyDataSetChanged();

                            }

                        }
                    }

                    // Network failures are ignored: no retry, and the request counter is not
                    // raised.
                    @Override
                    public void onFailure(Throwable t) {

                    }
                });

    }

}
