/*
 * Lets the user pick interest tags, grouped by category, from a list the server builds for the
 * stored location, and then sends the chosen tags back to the server. getData turns the server's
 * map of category key to tag strings into listMap, with every tag unselected. It hands that same
 * list to the list adapter. ok() later reads the selected flags from those same objects, joins the
 * ticked values with commas, falls back to default tags when none are ticked, and posts the
 * result. On the signup path it also stores the tags locally with '#' separators and opens the
 * main tabs.
 */
package com.brilevia.caoqing.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.RegTagsLvAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.models.TagsMap;
import com.brilevia.caoqing.models.TagsMapInner;
import com.brilevia.caoqing.models.TagsMapInnerText;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.Response;

public class RegSelectTagsAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    TextView tvDone;
    SwipeRefreshView mSwipeLayout;
    RelativeLayout rlError;
    TextView tvError;
    ListView mListView;
    TextView tva1;
    TextView tvg0,tvg1,tvg2,tvg3,tvg4,tvg5,tvg6,tvg7,tvg8;
    TextView tvr1,tvr2,tvr3,tvr4;
    TextView tvg71,tvg72,tvg73,tvg74;
    TextView tvs1,tvs2,tvs3;
    TextView tvog1,tvog2,tvog3,tvog4,tvog5,tvog6,tvog7,tvog8;
    /**
     * Rebuilt on each ok() call: the values of ticked tags, in category order and then tag order.
     */
    List<String> tagsList = new ArrayList<>();
    boolean isInit = false;
    /**
     * One entry per category with its tag objects. getData only appends to it and never clears it,
     * and ok() reads the selection state back from it.
     */
    List<TagsMapInner> listMap = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_reg_selecttags);
        initView();
        getData();
    }

    /**
     * Binds the views and click handlers. The pull-to-refresh and load-more listeners do nothing,
     * so the only way to reload is to tap the error layout.
     */
    void initView(){

        tvDone = (TextView)findViewById(R.id.tv_done);
        rlError = (RelativeLayout) findViewById(R.id.layout_error);
        tvError = (TextView)findViewById(R.id.tv_error);
        mSwipeLayout = (SwipeRefreshView) findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.theme_bg, R.color.theme_bg);
        mSwipeLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {

            @Override
            public void onLoad() {
            }
        });
        // Retry path: hides the error layout, shows the spinner again and repeats the request.
        rlError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlError.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(true);
                isInit =false;
                getData();
            }
        });
        mListView = (ListView) findViewById(R.id.list_view);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok();
            }
        });
    }

    /**
     * 获取数据
     */
    void getData(){
        // The spinner starts here, and each success or failure callback below turns it off.
        mSwipeLayout.setRefreshing(true);
        String lat = MyPreference.getInstance(getApplicationContext()).getLat();
        String lng = MyPreference.getInstance(getApplicationContext()).getLng();
        // If no latitude is stored (empty or null), both coordinates are sent as "0", even when a
        // longitude exists.
        if(("".equals(lat) || lat == null)){
            lat = "0";
            lng = "0";
        }

        // A language flag of 1 picks the Chinese endpoint, and any other value picks the English
        // one. The two branches differ only in the endpoint and in the empty-key filter of the
        // English branch.
        if(MyPreference.getInstance(getApplicationContext()).getLanguageChinese() == 1){
            API.get(RegSelectTagsAct.this).getRetrofitService().getTabsFromServerChinese(lat,lng).enqueue(new Callback<TagsMap>() {
                @Override
                public void onResponse(Response<TagsMap> response) {
                    mSwipeLayout.setRefreshing(false);
                    //将数据给解析出来
                    if (!response.isSuccess()) {
                        // A non-success reply shows the error layout and leaves listMap and the
                        // list untouched.
                        rlError.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Each map entry becomes one TagsMapInner that holds its tag strings as
                    // unselected TagsMapInnerText objects. Categories appear in the map's
                    // iteration order.
                    Map<String,String[]> map = response.body().getMap();
                    Set<Map.Entry<String,String[]>> set = map.entrySet();
                    //将这些值给解析
                    for (Iterator<Map.Entry<String,String[]>> it = set.iterator();it.hasNext();){
                        //分别获取一个对象
                        Map.Entry<String,String[]> entry = it.next();
                        TagsMapInner tagsMapInner = new TagsMapInner();
                        tagsMapInner.setKey(entry.getKey());

                        String[] value = entry.getValue();
                        List<TagsMapInnerText> tagsMapInnerTextList = new ArrayList<TagsMapInnerText>();
                        for (int i = 0 ; i < value.length;i ++ ){
                            TagsMapInnerText tagsMapInnerText = new TagsMapInnerText();
                            tagsMapInnerText.setSelected(false);
                            tagsMapInnerText.setValue(value[i]);
                            tagsMapInnerTextList.add(tagsMapInnerText);
                        }
                        tagsMapInner.setTagsMapInnerTextList(tagsMapInnerTextList);

                        listMap.add(tagsMapInner);
                    }

                    // The adapter gets listMap itself, the same list ok() walks to find the ticked
                    // tags.
                    mListView.setAdapter(new RegTagsLvAdapter(getApplicationContext(),listMap));
                }
                @Override
                public void onFailure(Throwable t) {
                    mSwipeLayout.setRefreshing(false);
                    // A network failure also shows the error layout, which the user can tap to
                    // retry.
                    rlError.setVisibility(View.VISIBLE);
                }
            });
        }else{

            API.get(RegSelectTagsAct.this).getRetrofitService().getTabsFromServerEnglish(lat,lng).enqueue(new Callback<TagsMap>() {
                @Override
                public void onResponse(Response<TagsMap> response) {
                    //将数据给解析出来
                    mSwipeLayout.setRefreshing(false);
                    if (!response.isSuccess()) {
                        rlError.setVisibility(View.VISIBLE);
                        return;
                    }
                    Map<String,String[]> map = response.body().getMap();
                    Set<Map.Entry<String,String[]>> set = map.entrySet();
                    //将这些值给解析
                    for (Iterator<Map.Entry<String,String[]>> it = set.iterator();it.hasNext();){
                        //分别获取一个对象
                        Map.Entry<String,String[]> entry = it.next();
                        // Only this branch drops categories whose key is an empty string. The
                        // Chinese branch keeps them all.
                        TagsMapInner tagsMapInner = new TagsMapInner();
                        tagsMapInner.setKey(entry.getKey());

                        String[] value = entry.getValue();
                        List<TagsMapInnerText> tagsMapInnerTextList = new ArrayList<TagsMapInnerText>();
                        for (int i = 0 ; i < value.length;i ++ ){
                            TagsMapInnerText tagsMapInnerText = new TagsMapInnerText();
                            tagsMapInnerText.setSelected(false);
                            tagsMapInnerText.setValue(value[i]);
                            tagsMapInnerTextList.add(tagsMapInnerText);
                        }
                        tagsMapInner.setTagsMapInnerTextList(tagsMapInnerTextList);

                        //key为空的话不放进去
                        if(!tagsMapInner.getKey().isEmpty()){
                            listMap.add(tagsMapInner);
                        }
                    }

                    mListView.setAdapter(new RegTagsLvAdapter(getApplicationContext(),listMap));
                }
                @Override
                public void onFailure(Throwable t) {
                    mSwipeLayout.setRefreshing(false);
                    rlError.setVisibility(View.VISIBLE);
                }
            });

        }
    }


    /**
     * Collects ticked tags, builds the value to send and the value to store, then posts it. For
     * example, ticking "a" and "b" gives allTags "a,b,", which is sent as "a,b" and, on signup,
     * stored as "a#b".
     */
    void ok(){
        boolean isSignup =  getIntent().getBooleanExtra("signup", false);//如果是注册过来的，就存进去，如果不是，就不存
        int isEmpty = 0;
        // Stored tags count as empty when they are "", the literal text "null", or null.
        if("".equals(MyPreference.getInstance(getApplicationContext()).getUserTags())||"null".equals(MyPreference.getInstance(getApplicationContext()).getUserTags())||MyPreference.getInstance(getApplicationContext()).getUserTags() == null){
            isEmpty = 1;
        }
        // Cleared first so that repeated taps on Done do not add the same tags twice.
        tagsList.clear();
        for(int i = 0; i < listMap.size() ; i++){
            List<TagsMapInnerText> texts = listMap.get(i).getTagsMapInnerTextList();
            for(int j = 0 ; j< texts.size() ; j++){
                if(texts.get(j).isSelected()){
                    tagsList.add(texts.get(j).getValue());
                }
            }
        }

        String allTags = "";
        for(int i = 0 ;i< tagsList.size();i++){
            allTags += tagsList.get(i) + ",";
        }

        // With nothing ticked, an account with no stored tags gets "globalhot,"; otherwise the
        // stored tags are kept unchanged.
        if(allTags.length() == 0 && isEmpty != 0){//全球热点
            allTags = "globalhot,";
        }else if(allTags.length() == 0 && isEmpty == 0){ //如果tags选项没有变，那么原来是什么，现在还是什么
            // Stored tags use '#' as the separator, so they are converted to commas and given a
            // trailing comma to match the built format. For example, "a#b" becomes "a,b,".
            allTags = MyPreference.getInstance(getApplicationContext()).getUserTags().replace("#", ",") + ",";
        }

        //为了存tags
        String finalTags = allTags.replace(",","#");

        showLoadingDialog();
        // At this point allTags always ends with a comma, so removing the last character strips
        // exactly that comma before sending.
        API.get(RegSelectTagsAct.this).getRetrofitService().setTags(allTags.substring(0,allTags.length()-1)).enqueue(new Callback<List<Message>>() {

            @Override
            public void onResponse(Response<List<Message>> response) {
                hideLoadingDialog();
                if(response.isSuccess()){
                    // Only a signup visit stores the tags locally and opens the main tabs. Any
                    // other visit just closes after a successful save. A non-success reply keeps
                    // the screen open.
                    if(isSignup){
                        MyPreference.getInstance(getApplicationContext()).setUserTags(finalTags.substring(0,finalTags.length()-1));//去掉末尾的分隔符

                        startActivity(new Intent(getApplicationContext(), MainTabActivity.class));

                    }
                    finish();

                }

            }

            @Override
            public void onFailure(Throwable t) {
                hideLoadingDialog();
                // A network failure is only logged, and the screen stays open so Done can be
                // tapped again.
                Log.d("ss", t.toString());
            }
        });

    }

    @Override
    public void onRefresh() {
    }
}
