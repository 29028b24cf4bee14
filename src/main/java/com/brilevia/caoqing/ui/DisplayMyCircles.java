/*
 * Shows the signed-in user's followed circles as a horizontal row above a pull-to-refresh activity
 * feed that loads more pages when the user reaches its end. onCreate enqueues the first feed page
 * and the followed-circles request, then initView binds the views those callbacks use, wires
 * refresh and load-more, and starts a one-shot location request. The page, isInit and isClickTab
 * fields steer getData: a refresh returns to page 0 and rebuilds listActivity, while a load-more
 * moves to the next page and appends, with each page's ads mixed in. The first location fix is
 * kept in mLastLocation and handed to the feed adapter when it is created.
 */
package com.brilevia.caoqing.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.IconCircleAdapter;
import com.brilevia.caoqing.adpaters.NearbyAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.ActivityAndAds;
import com.brilevia.caoqing.models.Circle;
import com.brilevia.caoqing.ui.chumi.NearbyAct;
import com.brilevia.caoqing.ui.create.ShareContentActivity;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.view.HorizontalListView;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class DisplayMyCircles extends Activity implements SwipeRefreshLayout.OnRefreshListener{

	private LinearLayout ly_circletags;
	private HorizontalListView lv_circles;
	private SwipeRefreshView mSwipeLayout;
	/**
	 * Feed items plus ads in display order; the list click handler indexes it by position, so it
	 * must match what the adapter shows.
	 */
	private List<com.brilevia.caoqing.models.Activity> listActivity = new ArrayList<com.brilevia.caoqing.models.Activity>();
	private ListView mListView;
	private ImageView ivShare;
	private NearbyAdapter adapter;

	/**
	 * Starts as the last known fix from initView and is replaced by the first live fix; it reaches
	 * the adapter only when a first-page adapter is built.
	 */
	private Location mLastLocation;
	private LocationManager mLocationManager;

	/**
	 * Provider states read once in initView to choose GPS first, then network.
	 */
	private boolean gps_enabled = false;
	private boolean network_enabled = false;

	/**
	 * False means the next successful response rebuilds the list; isClickTab is never set true in
	 * this class, so only the first load and onRefresh trigger a rebuild.
	 */
	private boolean isInit=false;
	private boolean isClickTab=false;
	/**
	 * Zero-based page sent to the server; onLoad increments it before requesting, and a failed
	 * request steps it back.
	 */
	private int page=0;
	private String type = "ac";

	/**
	 * Listener on the chosen provider; it is dropped after its first accepted fix.
	 */
	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			if(getApplicationContext()==null){
				return;
			}

			// Without either location permission the fix is ignored and updates keep arriving.
			if (ActivityCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}

			// One fix is enough: stop listening after the first location
			mLastLocation = location;
			// The manager and this listener field are nulled together, so a non-null manager in
			// onDestroy means updates are still registered.
			if(mLocationManager !=null) {
				mLocationManager.removeUpdates(this);
				mLocationManager = null;
			}

			if(mLocationListener!=null){
				mLocationListener = null;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_my_circles);
		StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);

		// Both calls only enqueue requests; their callbacks use mSwipeLayout, mListView and the
		// circle row that initView binds below.
		getData();

		getJoinedCircles();
		
		initView();
	}

	private void initView(){

		ivShare = (ImageView)findViewById(R.id.iv_share);
		
		mListView = (ListView) findViewById(R.id.list_view);
		ly_circletags = (LinearLayout) findViewById(R.id.ly_circletags);
		lv_circles=(HorizontalListView) findViewById(R.id.lv_circles);
		lv_circles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
            	// Opens the nearby screen for the tapped circle's channel id, read from circleList
            	// at the same position the adapter shows.
            	Intent intent = new Intent(getApplicationContext(), NearbyAct.class);
                intent.putExtra("type", circleList.get(position).getChannelId());
                startActivity(intent);
            }

        });
		
		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), ShareContentActivity.class);
				startActivity(intent);
			}
		});
		
		// Setup the Refresh Listener
		mSwipeLayout = (SwipeRefreshView) findViewById(R.id.swipe_ly);	
		// Pull-to-refresh calls onRefresh on this activity; the load listener below handles
		// reaching the list's end.
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.theme_bg, R.color.theme_bg);


		mSwipeLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
			@Override
			public void onLoad() {


				// Advances before fetching so getData asks for the next page; isInit is already
				// true by then, so the response is appended.
				page++;

				getData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A null link also takes this branch, because "".equals(null) is false; only an
				// empty link opens ActivityDetailNewAct with separate title, content and id
				// extras.
				if (!"".equals(listActivity.get(position).getLink())) {

					Intent intent = new Intent(getApplicationContext(), ActivityDetailAct.class);
					intent.putExtra("bean", listActivity.get(position));
					startActivity(intent);
				}

				else {

					Intent intent = new Intent(getApplicationContext(),ActivityDetailNewAct.class);
					intent.putExtra("title", listActivity.get(position).getTitle());
					intent.putExtra("content", listActivity.get(position).getContent());
					intent.putExtra("id", listActivity.get(position).get_id());
					intent.putExtra("bean", listActivity.get(position));
					startActivity(intent);

				}

			}
		});

		// Shows the spinner for the first-page request started in onCreate; every response and
		// every failure turns it off.
		mSwipeLayout.setRefreshing(true);
		
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// GPS is preferred over network; the last known location gives an immediate value,
		// possibly null, and the zero time and distance limits ask for a fix as soon as one is
		// available.
		if (gps_enabled) {

			mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
		}
		else if (network_enabled) {

			mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
		} else {

			Toast.makeText(getApplicationContext(), "No way to get location, please turn on ur gps.", Toast.LENGTH_LONG).show();
			// With no provider enabled the location settings screen opens; no updates are
			// requested, so mLastLocation stays null.
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		}

	}

	private List<Circle> circleList = new ArrayList<>();

	private void getData(){

		SimpleDateFormat sdf;

		sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
		String strDate = sdf.format(new Date());
		// Coordinates go into the request exactly as stored, null included.
		String lat = MyPreference.getInstance(getApplicationContext()).getLat();
		String lng = MyPreference.getInstance(getApplicationContext()).getLng();

		String chinese = "";
		String english = "";

		if (MyPreference.getInstance(getApplicationContext()).getLanguageChinese() == 1) {
			chinese = "Chinese";
		}

		if (MyPreference.getInstance(getApplicationContext()).getLanguageEnglish() == 1) {
			english = "English";
		}

		// Local here: stays "0" unless a logged-in user has a stored count.
		String apiCount="0";

		if(MyPreference.getInstance(getApplicationContext()).isLogin()) {

			String data = MyPreference.getInstance(getApplicationContext()).getIndexApiRequestCount(MyPreference.getInstance(getApplicationContext()).getUid());

			if (data != null && !"".equals(data))
				apiCount = data;
		}

		API.get(getApplicationContext())
				.getRetrofitService()
				.getActivitiesAndAds("" + page, lat, lng, strDate, english + (chinese.isEmpty() ? "" : " " + chinese), type, apiCount)
				.enqueue(new Callback<ActivityAndAds>() {
					@Override
					public void onResponse(Response<ActivityAndAds> response) {

						// Both indicators are stopped on any response, since the request may have
						// come from a refresh or from a load-more.
						mSwipeLayout.setRefreshing(false);
						mSwipeLayout.setLoading(false);

						// The stored count is raised after every response, successful or not, when
						// a value exists: "4" is saved as "5".
						if (MyPreference.getInstance(getApplicationContext()).isLogin()) {

							String data = MyPreference.getInstance(getApplicationContext()).getIndexApiRequestCount(MyPreference.getInstance(getApplicationContext()).getUid());

							if (data != null && !"".equals(data)) {
								int count = Integer.parseInt(data) + 1;
								MyPreference.getInstance(getApplicationContext()).setIndexApiRequestCount(MyPreference.getInstance(getApplicationContext()).getUid(), count + "");
							}

						}

						if (response.isSuccess()) {

							ActivityAndAds data = response.body();

							// The first response after onCreate or onRefresh rebuilds the list;
							// load-more responses take the append branch.
							if (isInit == false || isClickTab) {

								isInit = true;

								if (listActivity != null)
									listActivity.clear();

								listActivity = data.getFeed();

								// Mark ads and insert them at every fifth position of the feed
								for (com.brilevia.caoqing.models.Activity add : data.getAds()) {

									add.setFlag(1);

									// The loop bound grows with each insert: one ad in a 10-item
									// page lands at indexes 5 and 10, leaving 12 items.
									for (int i = 0; i < listActivity.size(); i++) {
										if (!(i == 0) && (i % 5 == 0)) {
											listActivity.add(i, add);
										}
									}
								}

								if (listActivity == null || listActivity.size() == 0) {
									// the list the shown adapter holds was cleared above
									if (adapter != null)
										adapter.notifyDataSetChanged();
									return;
								}

								// A new adapter is set on each rebuild and receives mLastLocation
								// as it stands now.
								adapter = new NearbyAdapter(DisplayMyCircles.this, listActivity, 1);
								adapter.setmLastLocation(mLastLocation);
								mListView.setAdapter(adapter);

							} else {

								List<com.brilevia.caoqing.models.Activity> mTempList = data.getFeed();

								for (com.brilevia.caoqing.models.Activity add : data.getAds()) {

									add.setFlag(1);

									// Ads go into the new page at that page's own multiples of
									// five before it is appended.
									for (int i = 0; i < mTempList.size(); i++) {
										if (!(i == 0) && (i % 5 == 0)) {
											mTempList.add(i, add);
										}
									}
								}

								listActivity.addAll(mTempList);

								if (listActivity == null || listActivity.size() == 0) {
									return;
								}

								// Until a first-page adapter exists, appended items stay in
								// listActivity without being shown.
								if (adapter != null) {
									adapter.setNearbyInfoList(listActivity);
									adapter.notifyDataSetChanged();
								}

							}

						} else if (page > 0) {
							// a failed load-more asks for the same page next time
							page--;
						}
					}

					@Override
					public void onFailure(Throwable t) {

						mSwipeLayout.setRefreshing(false);
						mSwipeLayout.setLoading(false);
						// a failed load-more asks for the same page next time
						if (page > 0)
							page--;

						// Shows the failure's message; the request counter is not raised on this
						// path.
						Toast.makeText(DisplayMyCircles.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	private void getJoinedCircles(){

		// Requests the circles followed by the stored user id.
		API.get(DisplayMyCircles.this)
				.getRetrofitService()
				.getFollow(MyPreference.getInstance(getApplication()).getUid())
				.enqueue(new Callback<List<Circle>>() {
					@Override
					public void onResponse(Response<List<Circle>> response) {

						if (response.isSuccess()) {

							circleList = response.body();

							// With no followed circles the whole circle-tag row is hidden.
							if (circleList.size() == 0) {

								ly_circletags.setVisibility(View.GONE);
							} else {
								IconCircleAdapter adapter = new IconCircleAdapter(DisplayMyCircles.this, circleList);
								lv_circles.setAdapter(adapter);
							}


						}
					}

					@Override
					public void onFailure(Throwable t) {
						Log.d("ss", t.toString());
					}
				});
	}



	/*
	 * Whenever the user pulls to refresh, the onRefresh method is called 
	 * We will update the dataSet from the server again
	 * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh()
	 */
	@Override
	public void onRefresh() {

		// Resetting isInit makes the next response replace listActivity, and page 0 restarts
		// paging.
		page=0;
		isClickTab=false;
		isInit=false;
		getData();
	}
	
	/**
	 * Has the View-parameter signature that an android:onClick attribute requires.
	 */
	public void back(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a screen left before the first fix stops asking for it
		if (mLocationManager != null) {
			// The manager is still set only if no accepted fix arrived; removing updates then
			// stops a listener that would otherwise outlive the screen.
			mLocationManager.removeUpdates(mLocationListener);
		}
	}
}
