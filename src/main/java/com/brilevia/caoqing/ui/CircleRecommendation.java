/*
 * Lists recommended circles and opens a detail screen for the one tapped. init binds the views,
 * sets up Skip and the item clicks, then requests recommendations built from the stored language
 * flags and location. The success reply fills the shared channels array and the list adapter from
 * the same array, so a row position maps to the same index in channels. Tapping a row copies that
 * channel's fields into intent extras for CreateCircleDetailAct.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.TrendingAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Channel;
import com.brilevia.caoqing.models.VIPRecommandation;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.Response;

public class CircleRecommendation extends BaseActivity{
    private ListView lv_circleList;
    private TextView skip;


    /**
     * This is set only in the success callback, together with the adapter. Until then the list has
     * no rows, so the item click handler cannot run while it is null.
     */
    private Channel[] channels;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_recommendation);
        init();
    }

    private void init(){
        lv_circleList = (ListView)findViewById(R.id.list_view);
        skip = (TextView)findViewById(R.id.tv_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_circleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), CreateCircleDetailAct.class);
                Channel channel = channels[i];
                intent.putExtra("_id", channel.get_id());
                intent.putExtra("title", channel.getChannelId());
                intent.putExtra("content", channel.getDes());
                intent.putExtra("price", channel.getPrice());
                intent.putExtra("creator_id", channel.getUid());
                // Intent extras take string lists as an ArrayList. Arrays.asList wraps the
                // followers array, and the new ArrayList copies it.
                intent.putStringArrayListExtra("followers", new ArrayList<String>(Arrays.asList(channel.getFollowers())));
                intent.putExtra("cover", channel.getCover());
                startActivity(intent);
            }
        });
        getRecommendCircles();
    }

    private void getRecommendCircles(){
        String chinese ="";
        String english = "";
        String lat = MyPreference.getInstance(this).getLat();
        String lng = MyPreference.getInstance(this).getLng();
        if(MyPreference.getInstance(this).getLanguageChinese() == 1){
            chinese = "Chinese";
        }
        if(MyPreference.getInstance(this).getLanguageEnglish() == 1){
            english = "English";
        }
        // For example, both flags set to 1 give "English Chinese". Only Chinese gives " Chinese",
        // which is trimmed to "Chinese". Neither flag gives an empty string.
        String languageCombined = (english + (chinese.isEmpty()? "":( " " +chinese))).trim();
        // Only lat is checked here. When it is null, both coordinates are sent as "0" whatever lng
        // holds.
        if(lat == null) {
            lat = "0";
            lng = "0";
        }
        API.get(this).getRetrofitService().getVIPRecommended(languageCombined, lat ,lng).
                enqueue(new Callback<VIPRecommandation>() {
                    @Override
                    public void onResponse(Response<VIPRecommandation> response) {
                        if(response.isSuccess()){
                            channels = response.body().getMap().getTrending();
                            TrendingAdapter adapter = new TrendingAdapter(getApplicationContext(), channels);
                            lv_circleList.setAdapter(adapter);
                        }
                    }

                    // A failure leaves the list empty, and the user can still leave with Skip.
                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }


}
