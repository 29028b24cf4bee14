/*
 * Runs a keyword search whose results are shown one kind at a time in a single list, with
 * pull-to-refresh and load-more paging. A submitted query, a tab tap and a pull each reset page
 * and isInit and then call getIndex, while load-more only advances page. getIndex chooses the
 * request from type and hands the reply to a callback that fills that tab's own backing list. When
 * isInit is false the callback replaces the list and installs a new adapter; otherwise it appends
 * to the list and notifies the adapter. The item click listener checks which adapter the list view
 * holds to decide which list to index and which screen to open.
 */
package com.brilevia.caoqing.ui.chumi;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.CircleAdapter;
import com.brilevia.caoqing.adpaters.NearbyAdapter;
import com.brilevia.caoqing.adpaters.SearchUserAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.ActivityAndUser;
import com.brilevia.caoqing.models.Circle;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.campaign_create;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit.Response;

/**
 * Search screen with three result tabs: activities, users and circles. The selected tab is held in
 * type and decides the request; the rows shown decide what a list click opens.
 */
public class SearchUserTagAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Adapter for activity results, kept so that later pages can be appended and notified; a new
     * one is built each time a first page of activities arrives.
     */
    NearbyAdapter adapter;

    /**
     * Adapter for user results, handled the same way as the activity adapter.
     */
    SearchUserAdapter adapterUser;

    /**
     * Last submitted query, reused by tab taps, pulls and load-more; it stays null until the first
     * submit, so tab taps before then only restyle the tabs.
     */
    String content;

    /**
     * Tab strip, hidden when the caller restricts the screen to user search.
     */
    HorizontalScrollView hsv;

    ArrayList<HashMap<String, Object>> list;

    ListView mListView;

    public Location mLastLocation;

    /**
     * Provides both the pull-to-refresh spinner and the load-more callback.
     */
    SwipeRefreshView mSwipeLayout;

    private SearchView searchView;

    TextView tv1;

    TextView tv2;

    TextView tv3;

    /**
     * Each tab has its own backing list. A row position is only valid against the list whose
     * adapter the list view shows.
     */
    private List<Activity> listActivity = new ArrayList<>();

    private List<User> listUser = new ArrayList<>();

    /**
     * False means the next accepted reply replaces the tab's list and adapter; true means it
     * appends a page to them.
     */
    boolean isInit = false;

    /**
     * "0" is activities, "1" is users and "2" is circles.
     */
    String type= "0";

    /**
     * Zero-based page number sent to the server as a string; it is reset to 0 on every new query,
     * tab change or pull, and each load-more adds one.
     */
    int page = 0;

    /**
     * Backing list for the circle tab, indexed by row position on click.
     */
    List<Circle> listFollower = new ArrayList<Circle>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chumi_searchusertag);
        init();
    }

    private void init() {
        initAppBar("", R.id.top_toolbar);
        this.searchView = ((SearchView)findViewById(R.id.sv_keyword));
        // Keeps the search field expanded rather than collapsed to an icon.
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextSubmit(String content)
            {
                // The query is stored before the request so that tab taps and load-more repeat the
                // same search; clearing isInit makes the reply replace the current rows. Returning
                // false leaves the submit to the search view's default handling.
                SearchUserTagAct.this.content = content;
                SearchUserTagAct.this.page = 0;
                SearchUserTagAct.this.mSwipeLayout.setRefreshing(true);
                SearchUserTagAct.this.isInit=false;
                SearchUserTagAct.this.getIndex(content);
                return false;
            }

            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
        this.hsv = ((HorizontalScrollView)findViewById(R.id.hsv));
        this.mSwipeLayout = ((SwipeRefreshView)findViewById(R.id.swipe_ly));
        this.mSwipeLayout.setOnRefreshListener(this);
        this.tv1 = ((TextView)findViewById(R.id.tv1));
        this.tv2 = ((TextView)findViewById(R.id.tv2));
        this.tv3 = ((TextView)findViewById(R.id.tv3));
        this.mSwipeLayout.setColorSchemeResources(R.color.theme_bg, R.color.theme_bg);
        this.mSwipeLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener()
        {
            public void onLoad()
            {
                // isInit stays true here, so the reply is appended; after page 0 has loaded, the
                // first load-more requests "1", the next "2".
                SearchUserTagAct.this.page += 1;
                SearchUserTagAct.this.getIndex(SearchUserTagAct.this.content);
            }
        });
        this.mListView = ((ListView)findViewById(R.id.list_view));

        this.list = new ArrayList<>();
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter, not type, picks the list, because type changes on a tab tap before
                // the new reply installs its adapter; indexing by the shown adapter keeps position
                // matched to the rows on screen.
                if (parent.getAdapter() instanceof NearbyAdapter) {
                    // An empty link opens ActivityDetailNewAct; a non-empty or null link fails
                    // this equals check and opens ActivityDetailAct.
                    if (!"".equals(SearchUserTagAct.this.listActivity.get(position).getLink())) {
                        Intent intent = new Intent(SearchUserTagAct.this.getApplicationContext(), ActivityDetailAct.class);
                        intent.putExtra("bean", SearchUserTagAct.this.listActivity.get(position));
                        SearchUserTagAct.this.startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(SearchUserTagAct.this.getApplicationContext(), ActivityDetailNewAct.class);
                    intent.putExtra("bean", SearchUserTagAct.this.listActivity.get(position));
                    SearchUserTagAct.this.startActivity(intent);
                    return;
                }
                if (parent.getAdapter() instanceof SearchUserAdapter) {
                    // A row whose id equals the stored uid is the current user, so a toast is
                    // shown instead of opening a profile.
                    if (MyPreference.getInstance(SearchUserTagAct.this.getApplication()).getUid().equals(SearchUserTagAct.this.listUser.get(position).get_id())) {
                        SearchUserTagAct.this.showToast(SearchUserTagAct.this.getString(R.string.can_not_add_yourself));
                        return;
                    }
                    Intent intent = new Intent(SearchUserTagAct.this.getApplicationContext(), PeopleDetailAct.class);
                    intent.putExtra("uid", SearchUserTagAct.this.listUser.get(position).get_id());
                    SearchUserTagAct.this.startActivity(intent);
                    return;
                }
                // Any other adapter is taken to be the circle one; the circle's fields are passed
                // as separate extras, and the followers array is wrapped in an ArrayList because
                // putStringArrayListExtra needs one.
                Intent intent = new Intent(SearchUserTagAct.this.getApplicationContext(), CreateCircleDetailAct.class);
                intent.putExtra("title", SearchUserTagAct.this.listFollower.get(position).getChannelId());
                intent.putExtra("content", SearchUserTagAct.this.listFollower.get(position).getDes());
                intent.putExtra("price", SearchUserTagAct.this.listFollower.get(position).getPrice());
                intent.putExtra("_id", SearchUserTagAct.this.listFollower.get(position).get_id());
                intent.putExtra("creator", SearchUserTagAct.this.listFollower.get(position).getUser().getUsername());
                intent.putExtra("creator_id", SearchUserTagAct.this.listFollower.get(position).getUser().get_id());
                intent.putStringArrayListExtra("followers", new ArrayList<>(Arrays.asList(SearchUserTagAct.this.listFollower.get(position).getFollowers())));
                intent.putExtra("cover", SearchUserTagAct.this.listFollower.get(position).getCover());
                SearchUserTagAct.this.startActivity(intent);
            }
        });
        // The three tab handlers differ only in which tab is drawn white on blue and which type
        // value they set; each clears isInit and page so the tab's first page replaces the list.
        this.tv1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SearchUserTagAct.this.tv1.setTextColor(SearchUserTagAct.this.getResources().getColor(R.color.white));
                SearchUserTagAct.this.tv2.setTextColor(SearchUserTagAct.this.getResources().getColor(R.color.black));
                SearchUserTagAct.this.tv3.setTextColor(SearchUserTagAct.this.getResources().getColor(R.color.black));
                SearchUserTagAct.this.tv1.setBackgroundResource(R.drawable.tv_bg_blue_search);
                SearchUserTagAct.this.tv2.setBackgroundResource(R.drawable.tv_bg_gray_search);
                SearchUserTagAct.this.tv3.setBackgroundResource(R.drawable.tv_bg_gray_search);
                SearchUserTagAct.this.type = "0";
                SearchUserTagAct.this.isInit = false;
                SearchUserTagAct.this.page = 0;
                // With no query yet there is nothing to fetch, but the new type is already set, so
                // the next submit searches this tab.
                if (SearchUserTagAct.this.content == null) {
                    return;
                }
                SearchUserTagAct.this.mSwipeLayout.setRefreshing(true);
                SearchUserTagAct.this.getIndex(SearchUserTagAct.this.content);
            }
        });
        this.tv2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchUserTagAct.this.tv2.setTextColor(SearchUserTagAct.this.getResources().getColor(R.color.white));
                SearchUserTagAct.this.tv1.setTextColor(SearchUserTagAct.this.getResources().getColor(R.color.black));
                SearchUserTagAct.this.tv3.setTextColor(SearchUserTagAct.this.getResources().getColor(R.color.black));
                SearchUserTagAct.this.tv2.setBackgroundResource(R.drawable.tv_bg_blue_search);
                SearchUserTagAct.this.tv1.setBackgroundResource(R.drawable.tv_bg_gray_search);
                SearchUserTagAct.this.tv3.setBackgroundResource(R.drawable.tv_bg_gray_search);
                SearchUserTagAct.this.type = "1";
                SearchUserTagAct.this.isInit = false;
                SearchUserTagAct.this.page = 0;
                if (SearchUserTagAct.this.content == null) {
                    return;
                }
                SearchUserTagAct.this.mSwipeLayout.setRefreshing(true);
                SearchUserTagAct.this.getIndex(SearchUserTagAct.this.content);
            }
        });
        this.tv3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchUserTagAct.this.tv3.setTextColor(SearchUserTagAct.this.getResources().getColor(R.color.white));
                SearchUserTagAct.this.tv1.setTextColor(SearchUserTagAct.this.getResources().getColor(R.color.black));
                SearchUserTagAct.this.tv2.setTextColor(SearchUserTagAct.this.getResources().getColor(R.color.black));
                SearchUserTagAct.this.tv3.setBackgroundResource(R.drawable.tv_bg_blue_search);
                SearchUserTagAct.this.tv1.setBackgroundResource(R.drawable.tv_bg_gray_search);
                SearchUserTagAct.this.tv2.setBackgroundResource(R.drawable.tv_bg_gray_search);
                SearchUserTagAct.this.type = "2";
                SearchUserTagAct.this.isInit = false;
                SearchUserTagAct.this.page = 0;
                if (SearchUserTagAct.this.content == null) {
                    return;
                }
                SearchUserTagAct.this.mSwipeLayout.setRefreshing(true);
                SearchUserTagAct.this.getIndex(SearchUserTagAct.this.content);
            }
        });
        // Opens the create screen with fixed extras and finishes this one, so going back does not
        // return to the search.
        findViewById(R.id.tv_create_group_chat).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent i = new Intent(SearchUserTagAct.this.getApplicationContext(), campaign_create.class);
                i.putExtra("type", "3");
                i.putExtra("isactivity", true);
                i.putExtra("isChat", true);
                SearchUserTagAct.this.startActivity(i);
                SearchUserTagAct.this.finish();
            }
        });
        // Dismisses the notice panel that a short activity result makes visible; nothing else in
        // this class hides it.
        findViewById(R.id.tv_invisible).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchUserTagAct.this.findViewById(R.id.ll_notice).setVisibility(View.GONE);
            }
        });
        // setQuery with submit true runs the submit listener, so a search string from the caller
        // is searched as soon as the screen opens.
        String searchString = getIntent().getStringExtra("searchString");
        if ((searchString != null) && (!searchString.isEmpty()))
        {
            this.searchView.setQuery(searchString, true);
            findViewById(R.id.top_toolbar).setFocusableInTouchMode(true);
        }
        // A caller type of "0" locks the screen to user search: type becomes "1", the tab strip is
        // hidden and the hint is changed.
        if ("0".equals(getIntent().getStringExtra("type"))) {
            this.type = "1";
            this.hsv.setVisibility(View.GONE);
            this.searchView.setQueryHint(getString(R.string.chumi_search_hint_user));
        }
    }

    /**
     * Captures type at call time so each callback can tell whether the user switched tabs before
     * its reply arrived. Circles use their own request; activities and users share one request
     * whose reply holds both a feed and a users list, and type decides which part is read.
     */
    public void getIndex(String content) {
        final String requestType = SearchUserTagAct.this.type;
        if ("2".equals(SearchUserTagAct.this.type)) {
            API.get(this).getRetrofitService().searchCircle(content, "" + SearchUserTagAct.this.page).enqueue(new retrofit.Callback<List<Circle>>() {

                public void onResponse(Response<List<Circle>> response) {
                    // A reply for a tab left meanwhile is dropped.
                    if (!requestType.equals(SearchUserTagAct.this.type)) {
                        return;
                    }
                    // Both the pull spinner and the load-more indicator are stopped, since either
                    // may have started this request.
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    // An unsuccessful response leaves the rows as they were and shows no message.
                    if (response.isSuccess()) {
                        List<Circle> list = response.body();
                        // A first page replaces the rows and sets a new adapter, which is what
                        // moves the list view to this tab's rows.
                        if (!isInit) {
                            listFollower.clear();
                            listFollower.addAll(list);
                            isInit = true;
                            CircleAdapter adapterFollowing = new CircleAdapter(SearchUserTagAct.this, listFollower);
                            mListView.setAdapter(adapterFollowing);
                        } else {
                            // Later pages are appended to the same list, and the adapter the list
                            // view already holds is notified.
                            listFollower.addAll(list);
                            ((CircleAdapter) mListView.getAdapter()).notifyDataSetChanged();
                        }
                    }

                }

                // Failures are not checked against the current tab; they stop both indicators and
                // show the throwable's text.
                public void onFailure(Throwable t) {
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    showToast(t.toString());
                }
            });
        } else {
            API.get(this).getRetrofitService().search(content, "" + SearchUserTagAct.this.page).enqueue(
                new retrofit.Callback<ActivityAndUser>() {
                    public void onResponse(Response<ActivityAndUser> response) {
                        if (!requestType.equals(SearchUserTagAct.this.type)) {
                            return;
                        }
                        mSwipeLayout.setRefreshing(false);
                        mSwipeLayout.setLoading(false);
                        if (response.isSuccess()) {
                            ActivityAndUser result = response.body();
                            if ("0".equals(SearchUserTagAct.this.type)) {
                                // A reply with fewer than three activities, for example two, shows
                                // the notice panel.
                                if (result.getFeed().size() < 3)
                                    findViewById(R.id.ll_notice).setVisibility(View.VISIBLE);
                                if (!isInit) {
                                    listActivity.clear();
                                    listActivity.addAll(result.getFeed());
                                    isInit = true;
                                    adapter = new NearbyAdapter(SearchUserTagAct.this, listActivity, 0);
                                    mListView.setAdapter(adapter);
                                } else {
                                    listActivity.addAll(result.getFeed());
                                    // The adapter is handed the list again before being notified
                                    // of the appended rows.
                                    adapter.setNearbyInfoList(listActivity);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Type "1" reads only the users part of the shared reply.
                                if (!isInit) {
                                    listUser.clear();
                                    listUser.addAll(result.getUsers());
                                    isInit = true;
                                    adapterUser = new SearchUserAdapter(SearchUserTagAct.this, listUser);
                                    mListView.setAdapter(adapterUser);
                                } else {
                                    listUser.addAll(result.getUsers());
                                    adapterUser.setNearbyInfoList(listUser);
                                    adapterUser.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    public void onFailure(Throwable t) {
                        mSwipeLayout.setRefreshing(false);
                        mSwipeLayout.setLoading(false);
                        SearchUserTagAct.this.showToast(t.toString());
                    }
                }
            );
        }
    }

    /**
     * A pull restarts the current search at page 0, so its reply replaces the rows rather than
     * appending.
     */
    public void onRefresh() {
        isInit = false;
        page = 0;
        mSwipeLayout.setRefreshing(true);
        getIndex(content);
    }
}
