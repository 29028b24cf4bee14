/*
 * Shows a paged feed of nearby activities with ads mixed in, a row of tag tabs that pick the feed
 * type, a strip of recommended circles, and a new-version prompt. onCreateView inflates once and
 * initView wires the listeners, starts a location listener and requests the version and the
 * circles. onResume, when logged in, reloads the tabs and asks for the first feed page until one
 * reply has succeeded. getIndex sends the page number, stored coordinates, date, languages, the
 * tab type and a stored request count. Its reply replaces or appends the list according to the
 * shared page, isInit and isClickTab state that refresh, retry, tab clicks and load-more set
 * before calling it.
 */
package com.brilevia.caoqing.ui.nearby;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.IconCircleAdapter;
import com.brilevia.caoqing.adpaters.IndexTopTagsAdapter;
import com.brilevia.caoqing.adpaters.NearbyAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.AppUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.ActivityAndAds;
import com.brilevia.caoqing.models.Circle;
import com.brilevia.caoqing.models.UserLevel;
import com.brilevia.caoqing.models.Version;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.create.CreateCircleDetailAct;
import com.brilevia.caoqing.ui.create.ShareContentActivity;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.me.RegSelectTagsAct;
import com.brilevia.caoqing.ui.view.HorizontalListView;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

import zhangphil.iosdialog.widget.AlertDialog;

public class NearbyFm extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept across view recreation so onCreateView can hand back the same tree, with its listeners
     * and adapters, instead of inflating again.
     */
    View rootView;
    SwipeRefreshView mSwipeLayout;
    ListView mListView;
    NearbyAdapter adapter;
    /**
     * Backing list for the feed rows. A replacing reply points this field at the reply's feed list
     * and gives that list to a new adapter, so the field and the adapter share one list that later
     * pages are appended to.
     */
    private List<Activity> listActivity = new ArrayList<>();
    /**
     * Cancelled in onPause whenever it is non-null.
     */
    private Call<List<Activity>> callListActivity;
    LocationManager mLocationManager;
    /**
     * Filled from the provider's last known fix in initView, then by the first fix the listener
     * accepts, or by the fused API in onConnected. Each replacing reply passes its current value
     * to the new adapter.
     */
    public Location mLastLocation;
    GoogleApiClient mGoogleApiClient;
    HorizontalListView lv_circles;
    List<Circle> circleList = new ArrayList<Circle>();
    /**
     * Both provider flags are read once in initView; if the read throws, the flag stays false.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    boolean flags = false;
    LinearLayout ly_circletags;
    RelativeLayout layoutError;
    LinearLayout lyShow, lyUsertags;
    private ImageView ivArrow;
    /**
     * Set when the recommended-circles reply is empty, so expanding the tag area keeps the circle
     * row hidden.
     */
    boolean circleTagsEmpty = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so the cached rootView is detached from its previous
        // container before it is reused. initView runs only on the first inflation, so listeners
        // and the location setup happen once per fragment instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            // Inflated with a null parent, so the tree belongs to no container until the fragment
            // system attaches the returned view.
            rootView = inflater.inflate(R.layout.fragment_campaign__fragment_nearby, null);
            initView(rootView);
        }
        return rootView;
    }

    TextView feedtype;
    HorizontalListView lv;
    /**
     * While false, the next successful feed reply replaces the list instead of appending to it.
     * Refresh and retry set it back to false.
     */
    boolean isInit = false;
    /**
     * True forces the next reply to replace the list even after the first load. Only the tab click
     * handlers set it.
     */
    boolean isClickTab = false;
    /**
     * Sent as the feed type with each request. It keeps this initial value until a tab is clicked,
     * and refresh does not reset it.
     */
    String type = "ac";

    TextView tvTags;
    ArrayList<HashMap<String, Object>> list;
    IndexTopTagsAdapter addTagsAdapter;

    ImageView ivShare;

    void initView(View rootView) {
        layoutError = (RelativeLayout) rootView.findViewById(R.id.layout_error);
        ly_circletags = (LinearLayout) rootView.findViewById(R.id.ly_circletags);
        lv_circles = (HorizontalListView) rootView.findViewById(R.id.lv_circles);
        // Positions index circleList, which the circles reply replaced with the same list it gave
        // the adapter, so a tapped position maps to the circle drawn there.
        lv_circles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FacebookSdk.getApplicationContext(), CreateCircleDetailAct.class);
                intent.putExtra("title", circleList.get(position).getChannelId());
                intent.putExtra("content", circleList.get(position).getDes());
                intent.putExtra("price", circleList.get(position).getPrice());
                intent.putExtra("_id", circleList.get(position).get_id());
                intent.putExtra("creator", circleList.get(position).getUser().getUsername());
                intent.putExtra("creator_id", circleList.get(position).getUser().get_id());
                // The followers array is wrapped in an ArrayList because putStringArrayListExtra
                // takes only an ArrayList.
                intent.putStringArrayListExtra("followers", new ArrayList<String>(Arrays.asList(circleList.get(position).getFollowers())));
                intent.putExtra("cover", circleList.get(position).getCover());
                startActivity(intent);
            }
        });
        mSwipeLayout = (SwipeRefreshView) rootView.findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.theme_bg, R.color.theme_bg);
        // Load-more raises the page before the request. With isInit set and isClickTab clear, the
        // reply is appended, so page 0 then 1 gives the first two pages in order.
        mSwipeLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                page++;
                getIndex();
            }
        });
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        ivArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
        feedtype = (TextView) rootView.findViewById(R.id.feedtype);
        list = new ArrayList<>();
        lv = (HorizontalListView) rootView.findViewById(R.id.lv);
        lyShow = (LinearLayout) rootView.findViewById(R.id.show_categories);
        lyUsertags = (LinearLayout) rootView.findViewById(R.id.ly_usertags);

        // Both tag rows start hidden; the lyShow handler toggles them and the arrow icon together.
        lyUsertags.setVisibility(View.GONE);
        ly_circletags.setVisibility(View.GONE);

        ivShare = (ImageView) rootView.findViewById(R.id.iv_share);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FacebookSdk.getApplicationContext(), ShareContentActivity.class);
                startActivity(intent);
            }
        });

        tvTags = (TextView) rootView.findViewById(R.id.tv_tags);
        tvTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegSelectTagsAct.class);
                startActivity(intent);
            }
        });

        lyShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening shows the user tags always and the circle row only when circles were
                // returned. Closing hides both whatever their state.
                if (lyUsertags.getVisibility() == View.GONE) {
                    lyUsertags.setVisibility(View.VISIBLE);
                    if (!circleTagsEmpty) {
                        ly_circletags.setVisibility(View.VISIBLE);
                    }
                    ivArrow.setImageResource(R.drawable.icons8_sortupfilled_50);
                } else {
                    lyUsertags.setVisibility(View.GONE);
                    ly_circletags.setVisibility(View.GONE);
                    ivArrow.setImageResource(R.drawable.icons8_sortdownfilled_50);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A link that is not exactly the empty string, including a null link, opens
                // ActivityDetailAct with only the bean. An empty link opens ActivityDetailNewAct
                // with title, content, id and the bean.
                if (!"".equals(listActivity.get(position).getLink())) {
                    Intent intent = new Intent(getActivity(), ActivityDetailAct.class);
                    intent.putExtra("bean", listActivity.get(position));
                    getActivity().startActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(), ActivityDetailNewAct.class);
                    intent.putExtra("title", listActivity.get(position).getTitle());
                    intent.putExtra("content", listActivity.get(position).getContent());
                    intent.putExtra("id", listActivity.get(position).get_id());
                    intent.putExtra("bean", listActivity.get(position));
                    getActivity().startActivity(intent);
                }
            }
        });

        // Retry hides the error view and resets the page and both flags, so the reply replaces the
        // list from page 0.
        layoutError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutError.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(true);
                page = 0;
                isClickTab = false;
                isInit = false;
                getIndex();
            }
        });

        // The spinner shows until the first getIndex reply or failure clears it.
        mSwipeLayout.setRefreshing(true);

        // GPS is preferred when enabled, then the network provider. If neither is on, a toast
        // appears and the location settings screen opens with request code 0.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
        if (gps_enabled) {
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A minimum time and distance of 0 ask for every fix the provider delivers.
            // mLocationListener unregisters itself after the first fix it accepts.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        } else if (network_enabled) {
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        } else {
            Toast.makeText(getActivity(), "No way to get location, please turn on ur gps.", Toast.LENGTH_LONG).show();
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        }

        // Version and circles are requested once per inflation, while tabs and the feed are
        // requested from onResume.
        getVersion();
        getRecommendCircles();
    }

    /**
     * Replaces circleList with the reply body and fills the strip with a new IconCircleAdapter. An
     * empty body only sets circleTagsEmpty. Failures are ignored, and the getActivity check stops
     * work after the fragment is detached.
     */
    private void getRecommendCircles() {
        API.get(getActivity()).getRetrofitService().getRecommendCircles().enqueue(new Callback<List<Circle>>() {
            @Override
            public void onResponse(Response<List<Circle>> response) {
                if (response.isSuccess() && getActivity() != null) {
                    circleList = response.body();
                    if (circleList.size() == 0) {
                        circleTagsEmpty = true;
                        return;
                    }
                    IconCircleAdapter adapter = new IconCircleAdapter(NearbyFm.this.getContext(), circleList);
                    lv_circles.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Hides the host's loading dialog on success and on failure. The cast to MainTabActivity and
     * each body access run inside try blocks, so a wrong host or a missing body prints "error"
     * instead of throwing.
     */
    void getVersion() {
        API.get(getActivity()).getRetrofitService().getVersion().enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Response<Version> response) {

                try {
                    ((MainTabActivity) getActivity()).hideLoadingDialog();
                    // Version names are compared part by part as whole numbers, so an installed
                    // "2.9" against a server "2.10" shows the dialog. If the body is null, the code
                    // throws inside the try and no dialog appears.
                    if (AppUtils.compareVersions(AppUtils.getAppVersionName(getActivity()), response.body().getVersion()) < 0) {
                        new AlertDialog(getActivity()).builder()
                                .setTitle(getString(R.string.new_version_title) + " " + response.body().getVersion())
                                .setMsg(response.body().getContent())
                                .setPositiveButton(getString(R.string.new_version_confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The store app's market URI is tried first. If no
                                        // activity handles it, the same package opens as a web
                                        // page.
                                        String appPackageName = getContext().getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.new_version_cancel),
                                new View.OnClickListener() {
                                    // The cancel button's handler is empty; AlertDialog is left to
                                    // close the dialog.
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    System.out.print("error");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                try {
                    ((MainTabActivity) getActivity()).hideLoadingDialog();
                } catch (Exception e) {
                    System.out.print("error");
                }
            }
        });
    }

    /**
     * Rebuilds the tab row on every call from onResume and onRefresh, so a new adapter starts with
     * its own selection. Tabs are two fixed labels followed by the non-empty VIP tags in order.
     * VIP tags {"a", "", "b"} give [tab1, tab2, a, b].
     */
    void getTopTab() {
        API.get(getActivity()).getRetrofitService().getTopTags().enqueue(new Callback<UserLevel>() {
            @Override
            public void onResponse(Response<UserLevel> response) {
                if (response.isSuccess() && getActivity() != null) {
                    final List<String> tagsList = new ArrayList<String>();
                    tagsList.add(getString(R.string.nearby_top_tab1));
                    tagsList.add(getString(R.string.nearby_top_tab2));

                    for (int i = 0; i < response.body().getVipTags().length; i++) {
                        String tag = response.body().getVipTags()[i];
                        // Only tags equal to the empty string are skipped.
                        if(!"".equals(tag)){
                            tagsList.add(tag);
                        }
                    }

                    addTagsAdapter = new IndexTopTagsAdapter(getActivity(), tagsList);
                    lv.setAdapter(addTagsAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            addTagsAdapter.setSelectedPosition(i);
                            addTagsAdapter.notifyDataSetChanged();
                            // The tab label becomes the feed type sent with every later request,
                            // and isClickTab routes the tab's first page to the replace branch.
                            type = tagsList.get(i);
                            page = 0;
                            isClickTab = true;
                            mSwipeLayout.setRefreshing(true);
                            getIndex();
                        }
                    });
                }
            }

            // When the tags request fails, the row still gets the two fixed tabs with the same
            // click behaviour, and the loading dialog is hidden.
            @Override
            public void onFailure(Throwable t) {
                try {
                    ((MainTabActivity) getActivity()).hideLoadingDialog();
                    final List<String> tagsList = new ArrayList<String>();
                    tagsList.add(getString(R.string.nearby_top_tab1));
                    tagsList.add(getString(R.string.nearby_top_tab2));
                    addTagsAdapter = new IndexTopTagsAdapter(getActivity(), tagsList);
                    lv.setAdapter(addTagsAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            addTagsAdapter.setSelectedPosition(i);
                            addTagsAdapter.notifyDataSetChanged();
                            type = tagsList.get(i);
                            page = 0;
                            isClickTab = true;
                            mSwipeLayout.setRefreshing(true);
                            getIndex();
                        }
                    });
                } catch (Exception e) {
                    System.out.print("error");
                }
            }
        });
    }

    /**
     * A one-shot listener that ignores fixes while the fragment is detached or lacks both location
     * permissions. The first accepted fix is stored, the listener unregisters itself, and the
     * manager and this field are set to null.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Logs the latitude before the attachment check, so it logs even for fixes that are
            // then ignored.
            Log.d("uuu", String.valueOf(location.getLatitude()));
            if (getActivity() == null) {
                return;
            }
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mLastLocation = location;
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
                mLocationManager = null;
            }
            if (mLocationListener != null) {
                mLocationListener = null;
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    /**
     * Registers a network-provider listener with a 1000 ms minimum interval. Each non-null fix
     * stores the latitude and longitude as strings in MyPreference, which is where getIndex reads
     * its coordinates.
     */
    private void getLocationByNetwork() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        LocationListener ll = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    Log.e("Map", "Location changed : Lat: "
                            + location.getLatitude() + " Lng: "
                            + location.getLongitude());
                    MyPreference.getInstance(getActivity()).setLat("" + location.getLatitude());
                    MyPreference.getInstance(getActivity()).setLng("" + location.getLongitude());
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, ll);
        // The last known network location is read into locals that nothing else in this method
        // uses.
        Location location = lm
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            double newtowklatitude = location.getLatitude();
            double newtowkLongitude = location.getLongitude();
        }
    }

    /**
     * A logged-in user gets fresh tabs on every resume, but the feed is requested only until one
     * reply has succeeded. A user who is not logged in is sent to the login screen instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyPreference.getInstance(getActivity()).isLogin()) {
            getTopTab();
            if (!isInit)
                getIndex();
        } else {
            startActivity(new Intent(getActivity(), login.class));
        }
    }

    /**
     * Builds an explicit intent for the settings app's widget provider component with the given
     * category and data, and sends it as a broadcast through a PendingIntent. A cancelled
     * PendingIntent is printed as a stack trace.
     */
    public static final void openGPS(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        intent.addCategory("android.intent.category.ALTERNATIVE");
        intent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, intent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling before super.onPause keeps an in-flight feed call from being tracked while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        if (callListActivity != null) {
            callListActivity.cancel();
        }
        super.onPause();
    }

    /**
     * Clears flags and asks for the current page again, without touching page or the load flags.
     */
    private void callListActivity() {
        flags = false;
        getIndex();
    }

    /**
     * Zero-based page number, sent as a string. Refresh, retry and tab clicks reset it to 0, and
     * load-more adds 1.
     */
    int page = 0;

    /**
     * Request counter sent with every feed request. It takes the logged-in user's stored value
     * when one is non-empty, and otherwise keeps its last value, starting at "0".
     */
    String apiCount = "0";

    public void getIndex() {
        // HH is the 24-hour field, so 14:05 is formatted as 14:05. The default locale and time
        // zone are used.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        String dates = sDateFormat.format(new Date());
        String lat = MyPreference.getInstance(getActivity()).getLat();
        String lng = MyPreference.getInstance(getActivity()).getLng();
        // Missing coordinates are sent as "0", "0". lng is replaced only when lat is null, so a
        // stored lat with a null lng passes the null lng through.
        if (lat == null) {
            lat = "0";
            lng = "0";
        }
        // Both language flags give "English Chinese", and only the English flag gives "English".
        String chinese = "";
        String english = "";
        if (MyPreference.getInstance(getActivity()).getLanguageChinese() == 1) {
            chinese = "Chinese";
        }

        if (MyPreference.getInstance(getActivity()).getLanguageEnglish() == 1) {
            english = "English";
        }

        if (MyPreference.getInstance(getActivity()).isLogin()) {
            String count = MyPreference.getInstance(getActivity()).getIndexApiRequestCount(MyPreference.getInstance(getActivity()).getUid());
            if (count != null && !"".equals(count)) {
                apiCount = count;
            }
        }

        // Arguments in order: page, lat, lng, formatted date, languages, feed type and request
        // count.
        API.get(getContext()).getRetrofitService().getActivitiesAndAds("" + page, lat, lng, dates, english + (chinese.isEmpty() ? "" : " " + chinese), type, apiCount).enqueue(new Callback<ActivityAndAds>() {
            @Override
            public void onResponse(Response<ActivityAndAds> response) {
                // Spinner, load-more indicator and error view are reset before the detach check,
                // so they are reset even for a late reply.
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setLoading(false);
                layoutError.setVisibility(View.GONE);
                // a reply that comes after the user left the screen stops here
                if (getActivity() == null) {
                    return;
                }
                if (MyPreference.getInstance(getActivity()).isLogin()) {
                    String count = MyPreference.getInstance(getActivity()).getIndexApiRequestCount(MyPreference.getInstance(getActivity()).getUid());
                    if (count != null && !"".equals(count)) {
                        // The stored count grows by one per reply only when it already holds a
                        // value: "4" becomes "5", while an empty value stays empty.
                        int c = Integer.parseInt(count);
                        c++;
                        MyPreference.getInstance(getActivity()).setIndexApiRequestCount(MyPreference.getInstance(getActivity()).getUid(), c + "");
                    }
                }
                if (response.isSuccess()) {
                    ActivityAndAds body = response.body();
                    // This branch runs only for a later page after a first load or a tab's first
                    // page, and it appends the page. A first load, a refresh, a retry or a tab click
                    // replaces the list instead.
                    if (isInit && !isClickTab) {
                        // The ad loop checks the growing size on each pass. A 12-item feed with
                        // one ad gets it at index 5 (size 13), then at index 10 (size 14). A feed
                        // of five or fewer items gets no ad, and each further ad repeats the pass
                        // over the enlarged list.
                        List<Activity> feed = body.getFeed();
                        List<Activity> ads = body.getAds();
                        // mark each ad and insert it at every fifth position of the feed
                        for (Activity ad : ads) {
                            ad.setFlag(1);
                            for (int i = 0; i < feed.size(); i++) {
                                if (i == 0) continue;
                                if (i % 5 == 0) {
                                    feed.add(i, ad);
                                }
                            }
                        }
                        listActivity.addAll(feed);
                        // After appending, the list is empty only if both the shown rows and the
                        // new page were empty, and then the error view appears.
                        if (listActivity == null || listActivity.size() == 0) {
                            layoutError.setVisibility(View.VISIBLE);
                            return;
                        }

                        // Appending keeps the existing adapter and hands it the same list; an
                        // adapter is created with mode 0 only if none exists yet.
                        if (adapter == null) {
                            adapter = new NearbyAdapter(getActivity(), listActivity, 0);
                        } else {
                            adapter.setNearbyInfoList(listActivity);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // isInit is set and isClickTab cleared before the emptiness check, so even
                        // an empty first response puts later pages into append mode.
                        isInit = true;
                        isClickTab = false;
                        // Clearing empties the list the previous adapter was given, and tells it so,
                        // before the field is pointed at the new feed list.
                        if (listActivity != null) {
                            listActivity.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The reply's feed list itself becomes the shown list, so ads inserted
                        // below go straight into it.
                        listActivity = body.getFeed();
                        List<Activity> ads = body.getAds();
                        for (Activity ad : ads) {
                            ad.setFlag(1);
                            for (int i = 0; i < listActivity.size(); i++) {
                                if (i == 0) continue;
                                if (i % 5 == 0) {
                                    listActivity.add(i, ad);
                                }
                            }
                        }
                        // An empty first page shows the error view and leaves the previous adapter
                        // on the list view, already emptied by the clear above.
                        if (listActivity == null || listActivity.size() == 0) {
                            layoutError.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Every replacing reply builds a new adapter with mode 1, passes it the
                        // location known at that moment, and attaches it.
                        adapter = new NearbyAdapter(getActivity(), listActivity, 1);
                        adapter.setmLastLocation(mLastLocation);
                        mListView.setAdapter(adapter);
                    }

                } else {
                    // A reply with an unsuccessful status shows the error view and changes neither
                    // the list nor the flags.
                    layoutError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed call stops the spinner and shows the error view. The error message is
                // shown as a toast only while the fragment is still attached.
                mSwipeLayout.setRefreshing(false);
                layoutError.setVisibility(View.VISIBLE);
                if (getActivity() == null) {
                    return;
                }
                ((MainTabActivity) getActivity()).showToast(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Reads the fused provider's last location through mGoogleApiClient, but only when either
     * location permission is granted.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Pull-to-refresh resets paging and both flags so the reply replaces the list, then reloads
     * the tabs as well.
     */
    @Override
    public void onRefresh() {
        page = 0;
        isClickTab = false;
        isInit = false;
        getIndex();
        getTopTab();
    }

    /**
     * Only request code 1 with a cancelled result acts here: if a latitude is stored, the feed is
     * requested again. Every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == android.app.Activity.RESULT_CANCELED) {
                if (MyPreference.getInstance(getActivity()).getLat() != null) {
                    getIndex();
                    return;
                }
            }
        }
    }
}
