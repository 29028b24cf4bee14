/*
 * Shows the signed-in user's past events in a pull-to-refresh list and opens a detail screen when
 * one is tapped. init first tries to get a device location: GPS is preferred over the network
 * provider, and a one-shot listener is registered. It then calls callListActivity, which stores
 * any known location in the "user" preferences before getIndex fetches the history. Without
 * location permission, the fetch still runs with no location. Every response path ends in onLoad,
 * which clears the loading and refresh indicators. mLastLocation is shared by init, the location
 * listener, onConnected and the adapter.
 */
package com.brilevia.caoqing.ui.chumi;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.NearbyAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.base.BaseActivity;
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

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class HistoryAct extends BaseActivity  implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        XListView2.IXListViewListener {

    /**
     * Worked values: a minute is 60,000 ms, an hour 3,600,000 ms and a day 86,400,000 ms. The day
     * value still fits within int range.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    View rootView;
    private ListView listView;
    private Button search_btn;
    private SimpleAdapter simple_adpater;
    private ImageView activityImage;
    private List<Activity> listActivity = new ArrayList<>();
    Bitmap bitmap;
    Bitmap bmp;
    GoogleApiClient mGoogleApiClient;
    public Location mLastLocation;
    boolean gps_enabled = false;
    boolean network_enabled = false;
    LocationManager mLocationManager;
    NearbyAdapter adapter;
    private Call<List<Activity>> callListActivity;
    boolean flags = false;
    XListView2 mListView;
    ProgressDialog pDialog;
    ArrayList<HashMap<String, Object>> list;
    /**
     * Reset to 0 by onRefresh and incremented by onLoadMore.
     */
    int indexPage = 0;
    boolean isInit = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chumi_history);
        init();
    }
    private void init() {
        mListView = (XListView2)findViewById(R.id.list_view);
        // Pull-to-refresh is enabled but load-more is off, so onLoadMore is not triggered from the
        // list.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime()); // 设置显示最后刷新时间
        list = new ArrayList<HashMap<String, Object>>();
        activityImage = (ImageView) findViewById(R.id.activity_image);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is reduced by one before indexing, so row 1 maps to entry 0.
                // Entries with a non-empty link open ActivityDetailAct; entries with an empty link
                // open ActivityDetailNewAct.
                if (!"".equals(listActivity.get(position - 1).getLink())) {
                    Intent intent = new Intent(HistoryAct.this, ActivityDetailAct.class);
                    intent.putExtra("bean", listActivity.get(position - 1));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HistoryAct.this, ActivityDetailNewAct.class);
                    intent.putExtra("bean", listActivity.get(position - 1));
                    startActivity(intent);
                }
            }
        });

            // gps定位
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Each provider check swallows its own exception, so a failing check leaves that flag
            // false.
            try {
                gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            try {
                network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            // If neither fine nor coarse location is granted, the history is fetched with no
            // location. The return skips registering the listener.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                callListActivity();
                return;
            }
            if (gps_enabled) {
                mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Zero minimum time and distance ask for updates as often as the provider gives
                // them. The listener removes itself after its first fix anyway.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            } else if (network_enabled) {
                mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            } else {
                // With both providers off, mLastLocation stays null, but the fetch below still
                // runs.
                Toast.makeText(this, "No way to get location, please turn on ur gps.", Toast.LENGTH_LONG).show();
            }

            callListActivity();
        }

        private void callListActivity(){
            // Cleared here and set true only when a successful response arrives.
            flags = false;
            Log.d("dsdadasda", "onClick: " + Locale.getDefault().getDisplayLanguage());
            // The location is saved only when one is known, as strings under the altitude and
            // longitude keys. commit writes synchronously before the fetch begins.
            if (mLastLocation != null) {
                SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                editor.putString("getAltitude", String.valueOf(mLastLocation.getAltitude()));
                editor.putString("getLongitude", String.valueOf(mLastLocation.getLongitude()));
                editor.commit();
            }
            getIndex();
        }

        public void getIndex() {
            // When logged out, this returns before any dialog is shown, so onLoad is never needed.
            if(!MyPreference.getInstance(this).isLogin())
                return;
            showLoadingDialog();
            callListActivity = API.get(this).getRetrofitService().getHistoryActivities();
            callListActivity.enqueue(new Callback<List<Activity>>() {
                @Override
                public void onResponse(Response<List<Activity>> response) {
                    if(response.isSuccess()) {
                        listActivity.clear();
                        onLoad();
                        Log.d("asss", String.valueOf(response.body()));
                        flags = true;
                        // The cleared list is then replaced by the response body itself.
                        listActivity = response.body();
                        Log.d("qhhqqq", String.valueOf(listActivity.size()));

                        // A list is shown unless it is empty, its first entry is null or its only
                        // entry has no creator (no data); those show "No data!".
                        if (listActivity.size() != 0 && listActivity.get(0) != null && (listActivity.size() != 1 || listActivity.get(0).get_creator() != null)) {
                            adapter = new NearbyAdapter(HistoryAct.this, listActivity,1);
                            // The adapter receives the location as it is at this moment, which may
                            // still be null.
                            adapter.setmLastLocation(mLastLocation);
                            mListView.setAdapter(adapter);


                        } else {
                            showToast("No data!");
                        }

                        // Marked true only on a successful response; onRefresh resets it.
                        isInit = true;
                    } else {
                        // Unsuccessful responses and failures still call onLoad, so the indicators
                        // never stay on.
                        onLoad();
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    onLoad();
                    Log.d("ss", t.toString());
                }
            });
        }


        @Override
        public void onConnected (@Nullable Bundle bundle){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Once the Google API client connects and permission is held, mLastLocation is
            // overwritten with the fused provider's last location.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        }

        @Override
        public void onConnectionSuspended ( int i){

        }


        @Override
        public void onConnectionFailed (@NonNull ConnectionResult connectionResult){
        }

        private final LocationListener mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                Log.d("uuu", String.valueOf(location.getLatitude()));
                if (ActivityCompat.checkSelfPermission(HistoryAct.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HistoryAct.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Keeps the first fix and unregisters at once, making this a one-shot update.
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
        protected void onDestroy() {
            // Stops the listener if it is still registered, so no fixes arrive after the activity
            // is destroyed.
            mLocationManager.removeUpdates(mLocationListener);
            super.onDestroy();
        }

        @Override
        public void onRefresh () {
            // A refresh starts again from page 0 and refetches the whole history.
            isInit = false;
            indexPage = 0;
            getIndex();
        }

        @Override
        public void onLoadMore () {
            indexPage++;
            getIndex();
        }

        // 停止刷新
        private void onLoad () {
            // Hides the loading dialog, ends both list animations and stamps the time of this
            // load.
            hideLoadingDialog();
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime(getTime());
        }

        // 获取当前系统时间
        private String getTime () {
            // The format is month-day with 24-hour hour:minute, shown as the list's last refresh
            // time.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                    Locale.CHINA);
            return format.format(new Date());
        }

    }
