/*
 * Lists nearby activities with ads mixed in, sorted by the user's location and filtered by the
 * type passed in the intent. At start-up a one-shot listener records mLastLocation from GPS or the
 * network provider. A second network listener writes latitude and longitude to MyPreference and,
 * until the first list has loaded, asks for the list. getIndex reads those saved coordinates, the
 * current time and the language settings, and replaces the list with the reply. isInit links these
 * paths: onResume and location updates load only while it is false, and pull-to-refresh resets it
 * to false.
 */
package com.brilevia.caoqing.ui.chumi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.NearbyAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.ActivityAndAds;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.view.XListView2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.Response;

public class NearbyAct extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        XListView2.IXListViewListener {

    GoogleApiClient mGoogleApiClient;
    NearbyAdapter adapter;
    ArrayList<HashMap<String, Object>> list;
    private List<Activity> listActivity = new ArrayList<Activity>();
    XListView2 mListView;

    boolean gps_enabled = false;
    boolean network_enabled = false;
    LocationManager mLocationManager;
    /**
     * Set false before a location-driven request and true when a reply succeeds.
     */
    boolean flags = false;
    String type;
    /**
     * Page number sent with each request. Refresh resets it to 0 and load-more adds one.
     */
    int indexPage = 0;
    /**
     * True once a list reply has been shown. While it is false, onResume and network fixes fetch
     * the list again.
     */
    boolean isInit = false;
    LocationListener locationListener;

    public Location mLastLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chumi_nearby);
        init();
    }

    private void init() {
        type = getIntent().getStringExtra("type");
        // The same type string is used as the toolbar title and as the category filter in
        // getIndex.
        initAppBar(type, R.id.top_toolbar);

        mListView = (XListView2) findViewById(R.id.list_view);
        mListView.setPullRefreshEnable(true);
        // Pull-to-load is off here, so paging through onLoadMore depends on it being turned on
        // elsewhere.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        list = new ArrayList<HashMap<String, Object>>();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position is shifted by one because of the list header
                if (!"".equals(listActivity.get(position - 1).getLink())) {
                    Intent intent = new Intent(NearbyAct.this, ActivityDetailAct
                            .class);

                    intent.putExtra("bean", listActivity.get(position - 1));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(NearbyAct.this, ActivityDetailNewAct
                            .class);

                    intent.putExtra("bean", listActivity.get(position - 1));
                    startActivity(intent);
                }
            }

        });
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // Without either location permission, init stops here, so no listener is registered and no
        // location-driven load starts. Only onResume can then fetch the list, using any
        // coordinates saved earlier or "0".
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Reached with at least one permission. If either one is missing, the network provider is
        // used, and only when it is enabled. With both granted, GPS is used. Either way, the first
        // fix is stored in mLastLocation.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (network_enabled) {
                mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            } else {
                Toast.makeText(this, "No way to get location, please turn on ur gps.", Toast.LENGTH_LONG).show();
            }
        } else {
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        }

        getLocationByNetwork();
    }


    private void getLocationByNetwork() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Saves every non-null fix as strings in preferences, where getIndex reads them. It
        // triggers a list load only until the first successful reply sets isInit.
        locationListener = new LocationListener() {

            public void onLocationChanged(Location location) {
                if (location != null) {
                    Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
                    MyPreference.getInstance(NearbyAct.this).setLat(location.getLatitude() + "");
                    MyPreference.getInstance(NearbyAct.this).setLng(location.getLongitude() + "");
                    if (!isInit) {
                        callListActivity();
                    }
                }
            }

            public void onProviderDisabled(String provider) {

            }

            public void onProviderEnabled(String provider) {

            }

            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Asks the network provider for updates at most about once a second, with no minimum
        // distance. These updates keep coming until onDestroy removes the listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                locationListener);

    }


    private void callListActivity() {

        flags = false;
        getIndex();
    }


    /**
     * Keeps only the first fix it receives. It stores the fix in mLastLocation, which the adapter
     * is given, and then unregisters itself.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {

            Log.d("uuu", String.valueOf(location.getLatitude()));
            if (ActivityCompat.checkSelfPermission(NearbyAct.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(NearbyAct.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            mLastLocation = location;
            mLocationManager.removeUpdates(this);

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


    @Override
    public void onResume() {
        // Logged-out users are sent to the login screen. Logged-in users get a list load only if
        // none has succeeded yet.
        if (MyPreference.getInstance(this).isLogin()) {
            if (!isInit) {
                getIndex();
            }
        } else {
            startActivity(new Intent(this, login.class));
        }
        super.onResume();
    }


    /**
     * Builds the request from the page number, the saved coordinates (or "0" when none are
     * stored), the current time as "MM-dd-yyyy HH:mm", the type, and a language string. A success
     * replaces the whole list and adapter, so a later page replaces the earlier rows rather than
     * adding to them.
     */
    public void getIndex() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        String latStr = MyPreference.getInstance(this).getLat();
        String longStr = MyPreference.getInstance(this).getLng();
        if (latStr == null) {
            latStr = "0";
        }
        if (longStr == null) {
            longStr = "0";
        }
        String chi = "";
        String eng = "";
        if (MyPreference.getInstance(this).getLanguageEnglish() == 1) {
            eng = "English";

        }
        if (MyPreference.getInstance(this).getLanguageChinese() == 1) {
            chi = "Chinese";
        }

        // The language string is "English", "Chinese" or "English Chinese" depending on the two
        // flags. It is empty when neither flag is set, and it is " Chinese" with a leading space
        // when only Chinese is set.
        API.get(this).getRetrofitService().getActivitiesAndAds(indexPage + "", latStr, longStr, dateStr, eng + (chi.isEmpty() ?
                "" : " " + chi), type, "0")
                .enqueue(new Callback<ActivityAndAds>() {
                    @Override
                    public void onResponse(Response<ActivityAndAds> response) {
                        if (response.isSuccess()) {
                            listActivity.clear();
                            onLoad();
                            flags = true;
                            ActivityAndAds activityAndAds = response.body();
                            listActivity = activityAndAds.getFeed();
                            // mix each ad into the feed at every fifth position
                            for (Activity ads : activityAndAds.getAds()) {
                                ads.setFlag(1);
                                // The bound is re-read after each insert. With 12 feed items, one
                                // ad is inserted at index 5 and again at index 10, giving 14 rows.
                                // Each later ad is inserted at those indexes too, pushing the ads
                                // already there back by one.
                                for (int i = 0; i < listActivity.size(); i++) {

                                    if (i != 0 && i % 5 == 0) {

                                        listActivity.add(i, ads);
                                    }
                                }
                            }

                            Log.d("qhhqqq",String.valueOf(listActivity.size()));

                            adapter = new NearbyAdapter(NearbyAct.this, listActivity, 0);
                            // The adapter gets whatever fix the one-shot listener stored, which
                            // may still be null if no fix has arrived yet.
                            adapter.setmLastLocation(mLastLocation);
                            mListView.setAdapter(adapter);
                            isInit = true;
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        onLoad();
                        Log.d("sslistlistlist", t.toString());
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // locationListener is null when init returned early for missing permissions, because
        // getLocationByNetwork never ran.
        if (locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
        }
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only assigns mLastLocation from the fused provider when a location permission is held.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onRefresh() {

        // Clearing isInit lets location updates trigger reloads again until the page-0 reply
        // succeeds.
        isInit = false;
        indexPage = 0;
        getIndex();
    }

    @Override
    public void onLoadMore() {

        indexPage++;
        getIndex();
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        // The header time uses a 24-hour clock, like the request date.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
