/*
 * Shows one series as a list: the series passed in the "bean" extra is the first row, followed by
 * the feed the server returns for that series id. The rows live in mActivityList, which is shared
 * between the click handler and SeriesAdapter, so a tapped position indexes that list directly.
 * The bottom "post" button is wired or hidden depending on the series' posting rule and the
 * current user. The list's scroll state is saved in onPause and restored in onResume.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.SeriesAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.ActivityAndAds;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.create.CreateSeriesContent;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class DisplaySeries extends BaseActivity {
    /**
     * The series this screen shows, read from the "bean" extra in init; it must be non-null
     * because its id, posting rule and creator are read right away.
     */
    Activity activity;
    ListView lvFeeds;
    /**
     * Row data for the adapter: index 0 is the series itself and the fetched feed follows, so list
     * positions and indexes match.
     */
    List<Activity> mActivityList;
    String mTag;
    /**
     * List state saved in onPause; it is held only until the next onResume.
     */
    Parcelable mState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_series);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mState != null) {
            // The adapter is built once, in getFeeds, so restoring the saved state brings the user
            // back to the same scroll position after another screen closes.
            lvFeeds.onRestoreInstanceState(mState);
        }
        // Cleared so a saved state is applied at most once.
        mState = null;
    }

    private void init() {
        lvFeeds = (ListView) findViewById(R.id.lv_feeds);
        activity = (Activity) getIntent().getSerializableExtra("bean");
        // The series id is both the feed filter in getFeeds and the "acid" passed to
        // CreateSeriesContent.
        mTag = activity.get_id();
        mActivityList = new ArrayList<>();
        lvFeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with a non-empty link open ActivityDetailAct with only the model; rows with
                // a null or empty link open ActivityDetailNewAct, which also gets title, content
                // and id as separate extras.
                if (mActivityList.get(position).getLink() != null && !mActivityList.get(position).getLink().isEmpty()) {
                    Intent intent = new Intent(DisplaySeries.this.getApplicationContext(), ActivityDetailAct.class);
                    intent.putExtra("bean", mActivityList.get(position));
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(DisplaySeries.this.getApplicationContext(), ActivityDetailNewAct.class);
                    intent.putExtra("bean", mActivityList.get(position));
                    intent.putExtra("title", mActivityList.get(position).getTitle());
                    intent.putExtra("content", mActivityList.get(position).getContent());
                    intent.putExtra("id", mActivityList.get(position).get_id());
                    startActivity(intent);
                }
            }
        });
        // Posting is open unless the rule is "hostonly"; under "hostonly" only the creator, whose
        // id matches the stored uid, keeps the button. Example: rule "hostonly" and a different
        // uid hides tv_bottom.
        if (!"hostonly".equals(activity.getSerialAllowPost()) ||
                activity.get_creator().get_id().equals(MyPreference.getInstance(getApplicationContext()).getUid()) ) {
            findViewById(R.id.tv_bottom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), CreateSeriesContent.class);
                    intent.putExtra("acid", mTag);
                    startActivity(intent);
                }
            });
        }
        else {
            findViewById(R.id.tv_bottom).setVisibility(View.GONE);
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplaySeries.this.finish();
            }
        });
        getFeeds();
    }


    private void getFeeds() {
        // HH is the 24-hour clock, so 14:05 formats as "14:05".
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date date = new Date();
        String dateString = sdf.format(date);
        String latStr = MyPreference.getInstance(this).getLat();
        String lngStr = MyPreference.getInstance(this).getLng();
        String chinese = "";
        String english = "";
        if (MyPreference.getInstance(this).getLanguageChinese() == 1) {
            chinese = "Chinese";
        }
        if (MyPreference.getInstance(this).getLanguageEnglish() == 1) {
            english = "English";
        }
        // Clearing first and re-adding the series keeps it at row 0 if this runs again.
        mActivityList.clear();
        mActivityList.add(activity);
        // The language argument joins the enabled languages: both flags set gives "English
        // Chinese", English only gives "English", neither gives "".
        API.get(this).getRetrofitService().getActivitiesAndAds("0", latStr, lngStr, dateString, english + (chinese.isEmpty() ? "" : " " + chinese), mTag, "0").enqueue(new Callback<ActivityAndAds>() {
            @Override
            public void onResponse(Response<ActivityAndAds> response) {
                if (response.isSuccess()) {
                    // A null or empty feed still produces an adapter, so the series row is shown
                    // on its own.
                    if (response.body().getFeed() != null && response.body().getFeed().size() > 0) {
                        mActivityList.addAll(response.body().getFeed());
                    }
                    SeriesAdapter adapter = new SeriesAdapter(DisplaySeries.this, mActivityList);
                    lvFeeds.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure no adapter is set, so the list stays empty.
                Log.d("_DEBUG_", t.toString());
            }
        });
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so that onResume can restore it.
        mState = lvFeeds.onSaveInstanceState();
    }
}
