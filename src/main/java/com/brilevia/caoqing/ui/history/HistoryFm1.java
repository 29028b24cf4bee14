/*
 * Shows the user's history activities in a pull-to-refresh list whose items open a detail screen.
 * The root view is inflated once and kept, and initView sets up the list, the click handler, a
 * location fix and the first fetch. getIndex fetches for logged-in users only. While the request
 * runs it shows the host's loading dialog, and on the response it either installs a new
 * NearbyAdapter or shows a "No data!" toast. onLoad ends the loading state whatever the outcome.
 * Fetches are started from initView, on every resume, and from the pull gestures.
 */
package com.brilevia.caoqing.ui.history;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.view.XListView2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class HistoryFm1 extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,XListView2.IXListViewListener {


    ArrayList<HashMap<String, Object>> list;
    private ListView listView;
    // SimpleAdapter中常用的参数
    private SimpleAdapter simple_adpater;
    private Button search_btn;
    /**
     * Starts as an empty list so that the click handler and clear() never see null. Each
     * successful response replaces it with the response body, which is also the list each
     * NearbyAdapter is built on.
     */
    private List<Activity> listActivity=new ArrayList<>();
    Bitmap bitmap, bmp;
    // Time Constants
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    private ImageView activityImage;
    ProgressDialog pDialog;
    private Call<List<Activity>> callListActivity;

    /**
     * Read by the item click and handed to each new NearbyAdapter. It is set from the last known
     * fix, the listener's first update, or onConnected.
     */
    public Location mLastLocation;
    LocationManager mLocationManager;
    boolean gps_enabled = false;
    boolean network_enabled=false;
    GoogleApiClient mGoogleApiClient;
    XListView2 mListView;
    /**
     * Kept across onCreateView calls so that the inflated views, the adapter and the listeners
     * survive when the fragment's view is recreated.
     */
    View rootView;
    NearbyAdapter adapter;
    boolean flags = false;
    int indexPage = 0;
    boolean isInit =false;
    /**
     * Stores the first fix received while a location permission is held, then unregisters itself,
     * so it delivers at most one update.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Log.d("uuu",location.getLatitude()+"");
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    ) {

                return;
            }
            mLastLocation=location;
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
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // A View can have only one parent, so the cached root is detached from its old container
        // before it is returned again. As a result, initView runs once per fragment instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
             // Inflating with a null parent means the root's layout params from XML are not
             // resolved against a container.
             rootView = inflater.inflate(R.layout.fragment_campaign__fragment_history1, null);
            initView(rootView);
        }
        return rootView;
    }



    void initView(View v){
        mListView=(XListView2) v.findViewById(R.id.list_view);
        // Pull-down refresh is turned on and pull-up load-more is turned off.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        list = new ArrayList<>();
        activityImage=(ImageView)v.findViewById(R.id.activity_image);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityDetailAct.class);
                // Positions are offset by one from listActivity, so position 1 opens index 0.
                intent.putExtra("bean", listActivity.get(position - 1));
                if (mLastLocation != null) {//计算距离

                    Location targetLocation = new Location("");
                    targetLocation.setLatitude(listActivity.get(position - 1).getGeo()[1]);//纬度
                    targetLocation.setLongitude(listActivity.get(position - 1).getGeo()[0]);//经度
                    // The distance extra is a plain kilometre value with two places and no unit.
                    // It is added only when a fix exists; otherwise the detail screen gets just
                    // the bean.
                    String dist = "" + new BigDecimal(Float.toString(mLastLocation.distanceTo(targetLocation) / 1000)).setScale(
                            2, BigDecimal.ROUND_HALF_UP);
                    intent.putExtra("distance", dist);


                }

                getActivity().startActivity(intent);

            }
        });


        //获取位置管理服务
        mLocationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);

        try{
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}
        try{
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}
        // GPS wins when both providers are enabled. The last known fix is taken at once so that
        // distances can show before the listener's first update.
        if (gps_enabled) {
            //从GPS获取最近的定位信息
            mLastLocation=mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f,mLocationListener);
        } else if (network_enabled) {
            //获取位置信息
            mLastLocation=mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, mLocationListener);

        }
        else {
            Toast.makeText(getActivity(), "No way to get location, please turn on ur gps.", Toast.LENGTH_LONG).show();
        }

        // Runs once per fragment instance through initView. onResume then fetches again, so the
        // first display issues both this request and the resume one.
        callListActivity();





    }





    @Override
    public void onResume() {
        super.onResume();

       // Refetches on every resume; getIndex does nothing when the user is not logged in.
       getIndex();
    }

    @Override
    public void onPause() {
        // Cancels a request still in flight when the fragment pauses.
        if(callListActivity!=null)
        callListActivity.cancel();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // initView registers the listener once per fragment instance, so it is dropped here
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    private void callListActivity() {
        flags=false;
        Log.d("dsdadasda", "onClick: "+ Locale.getDefault().getDisplayLanguage());
        // Only when a fix exists are the altitude and longitude stored as strings in the "user"
        // preferences, under the keys getAltitude and getLongitude.
        if(mLastLocation!=null) {
            SharedPreferences sharedPreferences= getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();//获取编辑器
            editor.putString("getAltitude", String.valueOf(mLastLocation.getAltitude()));
            editor.putString("getLongitude", String.valueOf(mLastLocation.getLongitude()));
            editor.commit();//提交修改
        }
        getIndex();

    }
    /**
     * A logged-out user gets no request and no loading dialog. Otherwise the dialog stays up until
     * onLoad, which the success, the unsuccessful-response and the failure paths each call.
     */
    public void getIndex(){
        if (!MyPreference.getInstance(getActivity()).isLogin()) {
            return;
        }
        ((MainTabActivity)getActivity()).showLoadingDialog();
        callListActivity = API.get(getContext())
                .getRetrofitService()
                .getHistoryActivities();
        callListActivity.enqueue(new Callback<List<Activity>>() {
            @Override
            public void onResponse(Response<List<Activity>> response) {
                if (response.isSuccess()  ) {

                    // The current adapter was built on this same list object, so clearing it
                    // empties the shown rows before listActivity is pointed at the new body.
                    listActivity.clear();
                    onLoad();
                    Log.d("asss",response.body()+"");
                    flags=true;
                    listActivity=response.body();
                    Log.d("qhhqqq",listActivity.size()+"");
                    // && binds tighter than ||, so this reads as (one entry with no creator) or
                    // (no entries). Both count as empty, and the current adapter is left in place,
                    // showing no rows.
                    if(listActivity.size()==1 && listActivity.get(0).get_creator()==null || listActivity.size()==0){
                        ((MainTabActivity)getActivity()).showToast("No data!");
                        // the shown adapter's list was cleared above
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }else {
                        // Each non-empty response gets a fresh adapter, which carries the fix held
                        // at that moment for its distances.
                        adapter = new NearbyAdapter(getActivity().getApplicationContext(), listActivity, 1);
                        adapter.setmLastLocation(mLastLocation);
                        mListView.setAdapter(adapter);
                    }
                    isInit = true;

                } else {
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
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {

            return;
        }
        mLastLocation= LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    /**
     * Pull-down refresh resets the paging state and reloads through getIndex.
     */
    @Override
    public void onRefresh() {
        isInit = false;
        indexPage = 0;
       getIndex();
    }

    @Override
    public void onLoadMore() {
        indexPage ++;
        getIndex();
    }

    /**
     * Called for every response outcome; it also stamps the list with the current time from
     * getTime.
     */
    private void onLoad() {
        ((MainTabActivity)getActivity()).hideLoadingDialog();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime()
    {
        // Gives month-day and 24-hour time with a fixed locale, so the digits do not follow the
        // device language.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

}
