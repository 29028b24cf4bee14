/*
 * Shows the explore screen: a pull-to-refresh page of horizontal event strips (featured, my
 * events, local, popular, circles) and a row of search keyword chips. The view is inflated and
 * wired once in initView, then reused on later onCreateView calls. getData sends the stored
 * location and language preferences to the server, and populateActivities turns each returned list
 * into cards inside its strip. Pull-to-refresh, load-more and onResume (when logged in and the
 * new-activity flag is set) all rerun getData, which rebuilds every strip from scratch.
 * getInstance hands out one shared fragment until recreateInstance replaces it.
 */
package com.brilevia.caoqing.ui.chumi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.NearbyAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.ActivityAndAds;
import com.brilevia.caoqing.models.ActivityAndLocalAndPeople;
import com.brilevia.caoqing.ui.DisplayCircleContents;
import com.brilevia.caoqing.ui.DisplaySeries;
import com.brilevia.caoqing.ui.SelectTags;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;
import com.squareup.okhttp.ResponseBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.Response;

public class ChumiFm extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Shared fragment returned by getInstance; after recreateInstance the new fragment starts with
	 * no root view, so it inflates and wires its own.
	 */
	private static ChumiFm instance = new ChumiFm();
	private Context mContext;
	/**
	 * Inflated once and kept across view recreation, so initView, its listeners and the keyword
	 * chips are set up only once per fragment.
	 */
	View rootView;
	 SwipeRefreshView mSwipeLayout;
	 LinearLayout llFeature , llMyEvents,llEvents,llCircleEvents,llPopularEvents,llLocalmeetup,llSearchKeys;
	 ListView mListView;

    public static ChumiFm getInstance(){
        return instance;
    }

    public static void recreateInstance(){
        instance = new ChumiFm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        // A reused root may still be attached to the container from the previous view creation; it
        // is detached first because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_chumi, null);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the new-activity flag is set, then clears the flag so returning to
        // this fragment does not refetch until something sets it again.
        if(MyPreference.getInstance(getActivity()).isLogin() && MyPreference.getInstance(getActivity()).newActivity()){
            getData();
            MyPreference.getInstance(getActivity()).setNewActivity(false);
        }
    }

    void initView(View rootView){
        rootView.findViewById(R.id.tv_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,DisplayCircleContents.class);
                startActivity(intent);
            }
        });
        mSwipeLayout= (SwipeRefreshView)rootView.findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.theme_bg,R.color.theme_bg);
        // Load-more does the same full reload as pull-to-refresh; getData has no paging, so each
        // strip is rebuilt rather than extended.
        mSwipeLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                getData();
            }
        });



        rootView.findViewById(R.id.tv_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectTags.class);
                startActivity(intent);
            }
        });

        llFeature = (LinearLayout)rootView.findViewById(R.id.ll_feature);
        llMyEvents=(LinearLayout)rootView.findViewById(R.id.ll_my_events);
        llEvents=(LinearLayout)rootView.findViewById(R.id.ll_events);
        llCircleEvents=(LinearLayout)rootView.findViewById(R.id.ll_circle_events);
        llPopularEvents=(LinearLayout)rootView.findViewById(R.id.ll_popular_events);
        llLocalmeetup=(LinearLayout)rootView.findViewById(R.id.ll_localmeetup);
        llSearchKeys=(LinearLayout)rootView.findViewById(R.id.ll_search_keys);
        mListView= (ListView) rootView.findViewById(R.id.list_view);


        // Spinner is shown for the first load; both callbacks in getData turn it off again.
        mSwipeLayout.setRefreshing(true);
        getData();
        initSearchKeywords();
    }

    /**
     * Fetches the explore sections and fills the strips. Language: chinese=1, english=0 gives
     * "Chinese"; 0 and 1 gives "English"; both 1 gives "Chinese English"; any other pair leaves it
     * empty.
     */
    public void getData(){
        int chinese = MyPreference.getInstance(getActivity()).getLanguageChinese();
        int english = MyPreference.getInstance(getActivity()).getLanguageEnglish();
        String currentLat = MyPreference.getInstance(getActivity()).getLat();
        String currentLng = MyPreference.getInstance(getActivity()).getLng();
        // Without a stored latitude both coordinates are sent as "0", which also skips the
        // fetchExplorerInfo call below.
        if(currentLat == null){
            currentLat = "0";
            currentLng = "0";
        }

        String giveLangugae = "";
        if(chinese == 1 && english==0)
            giveLangugae = "Chinese";
        if(chinese == 0 && english==1)
            giveLangugae = "English";
        if(chinese == 1 && english==1)
            giveLangugae = "Chinese English";
        if(!currentLat.equals("0")){
            // The reply body is not read; failures are only logged.
            API.get(getActivity()).getRetrofitService().fetchExplorerInfo(currentLng, currentLat).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Throwable t) {
                    Log.d("_DEBUG_", "fetchExplorerInfo failed: " + t.getLocalizedMessage());
                }
            });
        }
        API.get(getActivity()).getRetrofitService().getExploreEnglish(giveLangugae,currentLat,currentLng).enqueue(new Callback<ActivityAndLocalAndPeople>() {
            @Override
            public void onResponse(Response<ActivityAndLocalAndPeople> response) {
                // The spinner stops on any reply, but only a successful one refills the strips, so
                // an error status keeps the old cards on screen.
                mSwipeLayout.setRefreshing(false);
                if(response.isSuccess()) {

                    // Only the featured strip gets the wide landscape cards; the other strips use
                    // narrow, tall ones.
                    populateActivities(response.body().getFeature(), llFeature,true);
                    populateActivities(response.body().getMyEvents(), llMyEvents,false);
                    populateActivities(response.body().getLocal(), llLocalmeetup,false);
                    populateActivities(response.body().getPopular(), llPopularEvents,false);
                    populateActivities(response.body().getCircles(), llCircleEvents,false);
                        // The keyword chips stay hidden until the first successful load.
                        llSearchKeys.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                mSwipeLayout.setRefreshing(false);
                Log.d("ss",t.toString());
            }
        });
    }

    /**
     * Fills one horizontal strip with a card per activity. The strip's grandparent is the whole
     * section: shown and rebuilt when the list has items, hidden when it is null or empty. Sizes
     * are in units of one fifty-fourth of the screen width; on a 1080 px screen one unit is 20 px.
     */
    private void populateActivities(List<Activity> acts,LinearLayout layout,boolean isFeature) {
        if(acts != null && !acts.isEmpty()) {
            ((LinearLayout)layout.getParent().getParent()).setVisibility(View.VISIBLE);
            // Clears earlier cards so a reload replaces rather than appends.
            layout.removeAllViews();
            int screenUnitWidth = ChumiUtils.getScreenWidth(mContext) / 54;
            // When the section's first child is a TextView it is treated as the heading and given
            // margins of 3 units on the left and 2 elsewhere, lining it up with the first card's
            // 3-unit left margin.
            if(((LinearLayout)layout.getParent().getParent()).getChildAt(0) instanceof  TextView){
                LinearLayout.LayoutParams titleContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                titleContainerLayoutParams.setMargins(screenUnitWidth * 3, screenUnitWidth * 2, screenUnitWidth * 2, screenUnitWidth * 2);
                ((LinearLayout)layout.getParent().getParent()).getChildAt(0).setLayoutParams(titleContainerLayoutParams);
            }
            int flag = 0;
            for (Activity activity : acts) {
                    LinearLayout container = new LinearLayout(mContext);
                    container.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                            , LinearLayout.LayoutParams.WRAP_CONTENT);
                    // First card gets 3 units on the left, last card 3 on the right, middle cards
                    // 1 on each side, so neighbours sit 2 units apart; a single card takes only
                    // the first branch.
                    if (flag == 0) {
                        containerLayoutParams.setMargins(screenUnitWidth * 3, 0, screenUnitWidth, 0);
                    } else if (flag == acts.size() - 1) {
                        containerLayoutParams.setMargins(screenUnitWidth, 0, screenUnitWidth * 3, 0);
                    } else {
                        containerLayoutParams.setMargins(screenUnitWidth, 0, screenUnitWidth, 0);
                    }
                    flag++;
                    container.setLayoutParams(containerLayoutParams);

                // With a 20 px unit on a 1080 px screen, featured cards are 1080 - 160 = 920 px
                // wide and 607 px tall (ratio 0.66); other cards are 540 - 100 = 440 px wide and
                // 668 px tall (ratio 1.52, truncated to int).
                int imageWidth = (isFeature ? ChumiUtils.getScreenWidth(mContext) :ChumiUtils.getScreenWidth(mContext) / 2 )- (isFeature ? screenUnitWidth * 8 : screenUnitWidth * 5);
                int imageHeight = (int) (imageWidth * (isFeature? 0.66 : 1.52));
                LinearLayout.LayoutParams coverLayoutParams = new LinearLayout.LayoutParams(imageWidth,
                        imageHeight);
                ImageView coverImage = new ImageView(mContext);
                coverImage.setLayoutParams(coverLayoutParams);
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageUtils.displaySimpleImage(activity.getCover(), coverImage);

                // Frame stacks the hashtag badge over the cover; both use the cover's size.
                FrameLayout parentImage = new FrameLayout(mContext);
                parentImage.setLayoutParams(coverLayoutParams);

                ImageView hashImage = new ImageView(mContext);
                // Badge is a quarter of the cover's width and a fifth of its height, e.g. 110 x
                // 133 px on a 440 x 668 cover.
                LinearLayout.LayoutParams hashImageParams = new LinearLayout.LayoutParams(imageWidth / 4, imageHeight / 5);
                hashImage.setLayoutParams(hashImageParams);
                hashImage.setImageResource(R.drawable.hashtag);

                parentImage.addView(coverImage);
                // Badge is added only when the serial-post setting is "hostonly" or "all".
                if("hostonly".equals(activity.getSerialAllowPost()) || "all".equals(activity.getSerialAllowPost()))
                    parentImage.addView(hashImage);

                TextView titleView = new TextView(mContext);
                LinearLayout.LayoutParams titleContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                titleContainerLayoutParams.setMargins(10,0,0,0);
                titleView.setLayoutParams(titleContainerLayoutParams);
                titleView.setLines(3);
                titleView.setTextColor(Color.BLACK);

                // The 'Z' is quoted literal text, so the formatter is set to read the deadline in
                // UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Deadline is shown in the device's default time zone, since this formatter gets
                // none, with month names from Locale.CANADA.
                SimpleDateFormat newSf = new SimpleDateFormat("h:mm a 'on' MMM d", Locale.CANADA);
                Date date = null;
                try {
                    date = sdf.parse(activity.getDeadTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Label is the free-event string when the price is null or "0"; otherwise the
                // currency and price, with "CAD" when no default currency is set.
                String currency = mContext.getString(R.string.chumi_event_free);
                String defaultCurrent = activity.getDefault_currency() == null ? "CAD" : activity.getDefault_currency();
                if (activity.getPrice() != null && !"0".equals(activity.getPrice()))
                    currency = defaultCurrent + " " + activity.getPrice();

                // Title limit is one character per 32 px of screen width but at least 26: 1080 px
                // gives 33, so a 40-character title becomes its first 33 characters plus "...".
                int maxLength = (ChumiUtils.getScreenWidth(mContext) / 32) < 26 ? 26 : ChumiUtils.getScreenWidth(mContext) / 32;
                String title = activity.getTitle().length() > maxLength ? activity.getTitle().substring(0, maxLength) + "..." : activity.getTitle();
                title += "\n";
                // A deadline that does not parse leaves the line empty.
                title += date == null ? "" : newSf.format(date);

                // Displayed text is price label, a space, the title, a line break and the
                // deadline; the bold span covers the price label only.
                SpannableString spannableString = new SpannableString(currency + " " + title);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, currency.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), currency.length(), currency.length() + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spannableString, TextView.BufferType.SPANNABLE);

                container.addView(parentImage);
                container.addView(titleView);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A link that is anything but the empty string, null included, opens
                        // ActivityDetailAct; otherwise a non-empty serial-post setting opens the
                        // series screen, and the rest open ActivityDetailNewAct with title,
                        // content and id passed separately as well as the whole bean.
                        if (!"".equals(activity.getLink())) {
                            Intent intent = new Intent(getActivity(), ActivityDetailAct.class);
                            intent.putExtra("bean", activity);
                            getActivity().startActivity(intent);
                        } else {
                            if(activity.getSerialAllowPost() != null && !activity.getSerialAllowPost().isEmpty()){
                                Intent intent = new Intent(getActivity(), DisplaySeries.class);
                                intent.putExtra("bean",activity);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(getActivity(), ActivityDetailNewAct.class);
                                intent.putExtra("title",activity.getTitle());
                                intent.putExtra("content",activity.getContent());
                                intent.putExtra("id",activity.get_id());
                                intent.putExtra("bean", activity);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });
                layout.addView(container);
                }
            }
        else{
            ((LinearLayout)layout.getParent().getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * Adds one clickable chip per tag in ChumiUtils.etags to the keyword row; it runs only from
     * initView, so chips are not duplicated when the view is reused. Each chip opens
     * SearchUserTagAct with type "1" and its tag as the search string.
     */
    private void initSearchKeywords() {
        for (final String key: ChumiUtils.etags) {
            View view        = getLayoutInflater().inflate(R.layout.search_keyword, null);
            TextView keyText = (TextView) view.findViewById(R.id.tv_keyword);
            keyText.setText(key);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        Intent intent = new Intent(getActivity(),SearchUserTagAct.class);
                        intent.putExtra("type","1");
                        intent.putExtra("searchString",key);
                        startActivity(intent);
                }
            });

            llSearchKeys.addView(view);
        }
    }

    private List<Activity> listActivity = new ArrayList<>();

    private NearbyAdapter adapter1;

    /**
     * Loads a single feed with ads mixed in into the list view, sending the current time, the
     * language string and the fixed arguments "0", "globalhot" and "1". Language puts English
     * first here: both set gives "English Chinese".
     */
    void getExploreData(){
        // 24-hour clock, e.g. "03-07-2024 14:30".
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date curTime = new Date();
        String dealtime = sdf.format(curTime);

        String chinese="",english = "";
        if (MyPreference.getInstance(getActivity()).getLanguageChinese() == 1) {
            chinese = "Chinese";
        }


        if (MyPreference.getInstance(getActivity()).getLanguageEnglish() == 1) {
            english = "English";
        }
        String language = english + (chinese.isEmpty() ? "" : (" " + chinese));
        API.get(mContext).getRetrofitService().getActivitiesAndAds("0",MyPreference.getInstance(getActivity()).getLat(), MyPreference.getInstance(getActivity()).getLng(),dealtime,language,"globalhot","1")
                .enqueue(new Callback<ActivityAndAds>() {
                    @Override
                    public void onResponse(Response<ActivityAndAds> response) {
                        mSwipeLayout.setRefreshing(false);
                        ActivityAndAds entity=response.body();
                        if(response.isSuccess()){
                            // Empties the previous list before the field is pointed at the new
                            // feed.
                            listActivity.clear();
                            listActivity = entity.getFeed();
                            List<Activity> ads=entity.getAds();
                            // Insert each ad at every fifth position of the feed
                            for(Activity ad:ads){
                                ad.setFlag(1);
                                // The loop bound grows as ads are inserted: with a 12-item feed
                                // and one ad, the ad lands at index 5 (size 13), then at 10 (size
                                // 14), and the loop ends; each later ad repeats this on the longer
                                // list.
                                for(int i = 0; i < listActivity.size(); i++){
                                    if(i != 0 && i % 5 ==0)
                                        listActivity.add(i,ad);
                                }
                            }
                          // An empty result leaves the existing adapter and list in place.
                          if(listActivity.size() == 0) return;
                            adapter1 = new NearbyAdapter(getActivity(),listActivity,1);
                            mListView.setAdapter(adapter1);
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Same link rule as the strip cards, but without the series
                                    // branch.
                                    if(!"".equals(listActivity.get(i).getLink())){
                                        Intent intent = new Intent(getActivity(),ActivityDetailAct.class);
                                        intent.putExtra("bean",listActivity.get(i));
                                        getActivity().startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(getActivity(),ActivityDetailNewAct.class);
                                        intent.putExtra("bean",listActivity.get(i));
                                        getActivity().startActivity(intent);
                                    }
                                }
                            });
                        }
                    }



                    @Override
                    public void onFailure(Throwable t) {
                        // Failures are shown as a toast through the hosting BaseActivity.
                        mSwipeLayout.setRefreshing(false);
                        ((BaseActivity)getActivity()).showToast(t.getLocalizedMessage());
                    }
                });
    }
    @Override
	public void onRefresh() {
        getData();
	}
}
