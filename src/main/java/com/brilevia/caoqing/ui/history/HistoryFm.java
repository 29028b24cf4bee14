/*
 * Shows a list of past activities fetched from the service, each with distance, view count and a
 * deadline countdown. onCreateView picks a location provider, takes its last known fix, asks for
 * one live update and then starts the fetch. When the first successful response arrives, getData
 * turns each activity into a row map and a SimpleAdapter binds those maps to the list. A
 * background thread then downloads each activity's first image into its row map and asks the
 * adapter to redraw on the UI thread. mLastLocation and the shared row list tie these steps
 * together, and getTimeAgo is a standalone helper that formats elapsed time.
 */
package com.brilevia.caoqing.ui.history;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.login;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class HistoryFm extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    /**
     * Row maps shown by the adapter; a fresh list is made in onCreateView, getData appends to it,
     * and the image thread later adds a bitmap to each entry.
     */
    ArrayList<HashMap<String, Object>> list;
    private ListView listView;
    // SimpleAdapter中常用的参数
    private SimpleAdapter simple_adpater;
    private Button search_btn;
    private List<Activity> listActivity;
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
     * Latest fix: it is seeded from the provider's last known location and replaced by the
     * listener's first update or by onConnected. getData reads it only when the response arrives,
     * so rows carry a distance only if a fix exists by then.
     */
    Location mLastLocation;
    LocationManager mLocationManager;
    boolean gps_enabled = false;
    boolean network_enabled=false;
    GoogleApiClient mGoogleApiClient;
    /**
     * Reset by callListActivity and set by the first successful response, which alone builds the
     * adapter and starts the image thread.
     */
    boolean flags = false;
    /**
     * One-shot listener: the first update that arrives while a location permission is held is
     * stored, and the listener then unregisters itself, so later movement does not change
     * mLastLocation.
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
        View v = inflater.inflate(R.layout.fragment_campaign__fragment_history, container, false);


        listView = ((ListView) v.findViewById(R.id.history_listView));
        list = new ArrayList<>();
        activityImage=(ImageView)v.findViewById(R.id.activity_image);
        String[] from = {"userphoto", "username", "releasetime","userlevel", "userlocation", "activityimage", "activitydescrip", "viewnumber","commentnumber","countdown"};
        int[] to = {R.id.user_photo, R.id.username, R.id.release_time, R.id.user_level, R.id.user_location, R.id.activity_image, R.id.activity_description, R.id.viewers_number};

        //获取位置管理服务
        mLocationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Each provider check is wrapped so that a lookup that throws just leaves its flag false
        // and falls through to the next provider or the toast.
        try{
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}
        try{
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}
        // Without either location permission the view is returned before any location request and
        // before the fetch, so the list stays empty.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {

            return v;
        }
        // GPS is preferred over network. A minTime and minDistance of 0 ask for updates as often
        // as the provider gives them, which matters only until the listener removes itself.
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

        // The fetch starts straight after the location request, so the distance column depends on
        // whatever fix is held when the response comes back.
        callListActivity();


        return v;
    }




    @Override
    public void onResume() {

        super.onResume();
        // Only redirects to login; the list is not fetched again on resume.
        if(!MyPreference.getInstance(getActivity()).isLogin()){

            startActivity(new Intent(getActivity(), login.class));
            return;
        }

    }

    @Override
    public void onPause() {
        // Cancels a fetch still in flight so that its callback does not build rows for a paused
        // fragment.
        if(callListActivity!=null)
        callListActivity.cancel();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // the listener is registered for the fragment's whole life, so a fix still pending is
        // dropped here
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    private void callListActivity() {
        flags=false;
        callListActivity = API.get(getContext())
                .getRetrofitService()
                .getHistoryActivities();
        callListActivity.enqueue(new Callback<List<Activity>>() {
            @Override
            public void onResponse(Response<List<Activity>> response) {
                if (response.isSuccess() && flags==false ) {
                    Log.d("asss",response.body()+"");
                    flags=true;
                    listActivity=response.body();

                    String[] from = {"userphoto", "username", "releasetime","userlevel", "userlocation", "activityImage", "activitydescrip", "viewnumber","commentnumber","countdown"};
                    int[] to = {R.id.user_photo, R.id.username, R.id.release_time, R.id.user_level, R.id.user_location, R.id.activity_image, R.id.activity_description, R.id.viewers_number};
                    // getData runs here, after listActivity is set, and fills list with one map
                    // per activity. The adapter keeps that same list, so later edits to the maps
                    // appear after notifyDataSetChanged.
                    simple_adpater = new SimpleAdapter(getActivity(), getData(), R.layout.campaignlist, from, to);
                    listView.setAdapter(simple_adpater);


                    // download each activity's first image in the background
                    new Thread() {
                        public void run() {
                            // Images are fetched one at a time in row order. Any exception, such
                            // as an activity with no image entries or a failed connection, is
                            // caught per item, so the loop moves on to the next row.
                            for (int i = 0; i < listActivity.size(); i++) {
                                try {
                                    URL url = new URL("http://www.app-uploads.example/img/uploads/" + listActivity.get(i).getImage()[0]);
                                    URLConnection conn = url.openConnection();
                                    conn.connect();
                                    Bitmap bm = BitmapFactory.decodeStream(conn.getInputStream());
                                    Log.d("wwwww", "vvbvnbbn");
                                    Log.d("wwwww", "vvbvnbbn6");
                                    // getItem(i) returns the HashMap object held in list, so the
                                    // bitmap is written straight into the row data. It only
                                    // reaches the screen after the UI-thread notify below.
                                    HashMap<String, Object> item = (HashMap<String, Object>) simple_adpater.getItem(i);
                                    item.put("activityImage", bm);
                                    getActivity().runOnUiThread(new Runnable() {

                                        public void run() {

                                            simple_adpater.notifyDataSetChanged();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();

                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed fetch is only logged, and the list keeps whatever it showed before.
                Log.d("ss", t.toString());

            }
        });
    }

    /**
     * Builds one row map per activity and appends it to list, then returns that same list. If
     * listActivity is null, nothing is added and list comes back unchanged.
     */
    private List<HashMap<String, Object>> getData() {
        if(listActivity!=null)
        for (int i = 0; i < listActivity.size(); i++) {

            HashMap<String, Object> map = new HashMap<>();
            map.put("userphoto", R.drawable.user_photo);

            // The quoted T and Z are matched as literal characters, so no zone is read from the
            // text; the Z means UTC, so the formatter is set to it.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar calendar = Calendar.getInstance();
            long date = calendar.getTimeInMillis();

            Date endDate = null;
            map.put("releasetime", "");
            // A creator level of 1 or below gets the gold medal; every other row has no userlevel
            // entry.
            if(listActivity.get(i).get_creator().getViper()<=1){
                map.put("userlevel", R.drawable.medal_gold);
            }


            // A Location with no provider serves only as a holder for the target coordinates, so
            // that distanceTo can measure from the last fix in metres. Dividing by 1000 and
            // rounding half up to two places turns 1234.5 m into "1.23 km". Passing through
            // Float.toString keeps the float's short decimal form instead of its full binary
            // expansion.
            Location targetLocation = new Location("");
            targetLocation.setLatitude(listActivity.get(i).getGeo()[1]);//纬度
            targetLocation.setLongitude(listActivity.get(i).getGeo()[0]);//经度
          //有地点才设置
            if(mLastLocation !=null)
            map.put("userlocation", new BigDecimal(Float.toString(mLastLocation.distanceTo(targetLocation)/1000)).setScale(
                    2, BigDecimal.ROUND_HALF_UP)+" km");

            map.put("activitydescrip", String.valueOf(listActivity.get(i).getContent()));
            map.put("viewnumber", String.valueOf(listActivity.get(i).getViewers())+" views");
            // The comment count is the array's length, so getComments() must return an array here.
            map.put("commentnumber", String.valueOf(listActivity.get(i).getComments().length));


            // The deadline minus the current time, in whole seconds, is split into hours, minutes
            // and seconds, with hours not rolled into days. With 3725 s left, h = 1 and 125 s
            // remain, so min = 2 and sec = 5, giving "1h 2m 5s". A past deadline yields negative
            // parts through truncating division: -3725 s gives "-1h -2m -5s".
            try {
                endDate = formatter.parse(listActivity.get(i).getDeadTime());
                long diff = endDate.getTime() - date;
                diff /= 1000 ;
                int h = (int) (diff / 3600) ;
                diff -= h * 60 * 60 ;
                int min = (int) (diff / 60) ;
                diff -= min * 60 ;
                int sec = (int) diff ;


                map.put("countdown", h+"h "+min+"m "+sec+"s");

            } catch (ParseException e) {
                // An unparsable deadline leaves the row without a countdown entry, but the row is
                // still added.
                e.printStackTrace();
            }


            list.add(map);
        }
        return list;
    }

    /**
     * Formats the gap between two timestamps as a rough English phrase. A time below 10^12 is
     * taken as seconds and scaled to milliseconds, while now must already be in milliseconds.
     */
    public static String getTimeAgo(long time, long now) {

        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }


        // TODO: localize
        final long diff = now - time;
        // Under 2 min gives "a minute ago". Under 50 min gives whole minutes, so 49.9 min reads
        // "49 minutes ago", and 50 to 89 min reads "an hour ago". Under 24 h gives whole hours, so
        // 90 min reads "1 hours ago", and 24 to 47 h reads "yesterday"; anything longer is whole
        // days. A time later than now makes diff negative, which returns "just now".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // When a location permission is held, the fused provider's last fix replaces
        // mLastLocation; only later getData calls read it.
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


    public void success() {
    }

}
