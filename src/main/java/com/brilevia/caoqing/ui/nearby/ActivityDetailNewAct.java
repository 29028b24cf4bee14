/*
 * Shows one event passed in as a serialized "bean" extra: it fills in the creator, title, text,
 * date and images, and lets the user like, comment on, join or share the event. onCreate sets the
 * layout, then init binds the views, wires every click handler and finally works out id, title,
 * link and url from the intent extras. Comments are fetched by getIndex, which replaces the list
 * adapter each time. getIndex runs at the end of init, on onRestart, on a pull-down refresh, and
 * when the comment screen returns result 1. getIndex reads mSwipeLayout and bean, so init must run
 * first.
 */
package com.brilevia.caoqing.ui.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.ActivityCommentAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.ActivityComment;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.ui.CompleteForm;
import com.brilevia.caoqing.ui.ShowSingleImageActivity;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.view.MyListView;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.Response;

/**
 * Implements OnRefreshListener so that a pull-down on mSwipeLayout calls onRefresh.
 */
public class ActivityDetailNewAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	TextView tvName, tvEventTitle, nav_Title, tvCotent, tvDate;
	String user_id = null;
	String type, id, title, link;
	LinearLayout row1, row2, row3;
	/**
	 * The event being shown, read from the "bean" extra. Every view and every request here reads
	 * from it, so init fails if the extra is absent.
	 */
	Activity bean;
	/**
	 * Local like state. It is set from the stored likes in init and flipped on each tap of ivLike.
	 */
	boolean isLike = false;
	/**
	 * Round avatar options for ivLogo, built by initDispayImage before first use.
	 */
	DisplayImageOptions options;
	/**
	 * Plain options for the big cover image, used only when the event has an http link.
	 */
	DisplayImageOptions options1;
	private Context context;
	ImageView ivLogo, ivBig, ivLike;
	TextView tvJoin;
	TextView tvComment;
	MyListView mListView;
	SwipeRefreshView mSwipeLayout;
	private String url;
	private Handler mHandler = new Handler();
	private boolean success = false;
	private int code = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view by id.
		setContentView(R.layout.nearby_activitydetail_new);
		init();

	}

	@Override  
	   public boolean onCreateOptionsMenu(Menu   menu)   {  
	          getMenuInflater().inflate(R.menu.comment,   menu);   
	          return super.onCreateOptionsMenu(menu);   
	   }  
	
	@Override  
	   public boolean onOptionsItemSelected(MenuItem   item) {  
		switch (item.getItemId()) {  
		// Opens the same comment screen as tvComment, with request code 1, so onActivityResult
		// reloads the comments afterwards.
		case R.id.item_comment:
			Intent intent = new Intent(this,ActivityDetailCommentAct.class);
			intent.putExtra("id", bean.get_id());
			startActivityForResult(intent, 1);
			return true;
	} 
	return super.onOptionsItemSelected(item);
	   } 
	@Override
	protected void onRestart() {
		getIndex();
		super.onRestart();
	}

	private void init() {
		context = this;
		bean = (Activity) this.getIntent().getSerializableExtra("bean");
		
		mListView = (MyListView) findViewById(R.id.list_view);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvEventTitle = (TextView) findViewById(R.id.tv_event_title);
		nav_Title = (TextView) findViewById(R.id.campaign_city_name);
		tvCotent = (TextView) findViewById(R.id.tv_content);
		tvDate = (TextView) findViewById(R.id.tv_date);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		ivBig = (ImageView) findViewById(R.id.iv_big);
		row1 = (LinearLayout) findViewById(R.id.row1);
		row2 = (LinearLayout) findViewById(R.id.row2);
		row3 = (LinearLayout) findViewById(R.id.row3);
		ivLike = (ImageView) findViewById(R.id.iv_like);
		tvJoin = (TextView) findViewById(R.id.tv_join);
		
		initAppBar(bean.getTitle(), R.id.top_toolbar);

		mListView.setFocusable(false);
		
		tvName.setText(bean.get_creator().getUsername());
		tvEventTitle.setText(bean.getTitle());
		nav_Title.setText(bean.getTitle());
		tvCotent.setText(bean.getContent());
		ivLike.setImageResource(R.drawable.activity_list_unlike);
		// 截止时间为 2100 年的活动显示发布日期，否则显示截止时间
		int flag = (!bean.getPostDate().isEmpty()
				&& bean.getDeadTime().equals("2100-10-13T11:13:00.000Z") ? 1 : 0);
		// Any price other than the exact string "0" counts as paid. For example, "0" shows the
		// join label and "10" shows the buy label.
		if (!"0".equals(bean.getPrice())) {
			tvJoin.setText(getString(R.string.nearby_item_bug));
		} else {
			tvJoin.setText(getString(R.string.nearby_item_join));
		}
		
		// 当前用户
		if (MyPreference.getInstance(context).isLogin()) {
			// Marks the event as liked if the stored uid appears anywhere in likesUid; the loop
			// keeps scanning after a match.
			for (int i = 0; i < bean.getLikesUid().length; i++) {
				if (MyPreference.getInstance(context).getUid()
						.equals(bean.getLikesUid()[i])) {
					ivLike.setImageResource(R.drawable.activity_list_like);
					isLike = true;
				}
			}
		} 


		ivLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyPreference.getInstance(context).isLogin()) {
					Intent intent = new Intent(context, login.class);
					startActivity(intent);
				} else {
					// The icon flips before the request is sent, and the same like call is made
					// whether liking or unliking. The response only produces toasts and does not
					// change the icon.
					if (!isLike) {
						ivLike.setImageResource(R.drawable.activity_list_like);
						isLike = true;
					} else {
						ivLike.setImageResource(R.drawable.activity_list_unlike);
						isLike = false;
					}
					API.get(context)
							.getRetrofitService()
							.like(MyPreference.getInstance(context).getName(),
									bean.get_id()).enqueue(new Callback<List<Message>>() {
										
										@Override
										public void onResponse(Response<List<Message>> response) {
											// Only the first message is checked. A status of
											// "error" shows that message as a toast, and so does an
											// HTTP error its code.
											if (response.body() == null)
												((BaseActivity) context).showToast("Join failed!" + response.raw().code());
											else if (response.body().size()>0&&"error".equals(response.body().get(0).getStatus())) {
												if(context instanceof BaseActivity)
												((BaseActivity) context).showToast(response.body().get(0).getMessage());
												else
												((MainTabActivity) context).showToast(response.body().get(0).getMessage());
											}
										}
										
										@Override
										public void onFailure(Throwable error) {
											if(context instanceof BaseActivity)
											((BaseActivity) context).showToast("Join failed!"+error.getLocalizedMessage());
											else
											((MainTabActivity) context).showToast("Join failed!"+error.getLocalizedMessage());
										}
									});
				}

			}

		});
		initDispayImage();
		initDispayImageBig();
		// An empty photo name loads the shared default user.png instead.
		if(!"".equals(bean.get_creator().getUserPhoto())){
			ImageLoader.getInstance().displayImage(
					"http://cdn.example/" + bean.get_creator().getUserPhoto()
							, ivLogo,
					options);	
		}else
			ImageLoader.getInstance().displayImage(
					"http://cdn.example/user.png"
							, ivLogo,
					options);	
		ivLogo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the creator's profile by creator id.
				Intent intent = new Intent(context,PeopleDetailAct.class);
				intent.putExtra("uid", bean.get_creator().get_id());
				startActivity(intent);
			}
		});
		// 'Z' is quoted, so it is a literal and not a zone; the timestamps are UTC. Both the
		// Today/Yesterday test and the displayed date use the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		Calendar cal = Calendar.getInstance();
		// cal is now and cal1 is the same moment one day back. Dates are compared as yyyy-MM-dd
		// strings, so only the calendar day matters.
		Calendar cal1 = Calendar.getInstance();
		cal1.add(Calendar.DATE, -1);
		// A flag of 0 is a normal event; any other value shows the fixed sponsored label instead
		// of a date.
		if (bean.getFlag() == 0) {
			if (flag == 1) {
				Date dd = null;
				try {
					dd = sdf.parse(bean.getPostDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// For a post date earlier this calendar day the text is "Today"; for one the day
				// before it is "Yesterday"; anything older shows its yyyy-MM-dd date.
				if (sdf1.format(dd).equals(sdf1.format(cal.getTime())))
					tvDate.setText("Today");
				else if (sdf1.format(dd).equals(sdf1.format(cal1.getTime())))
					tvDate.setText("Yesterday");
				else
					tvDate.setText(sdf1.format(dd));
			} else {
				Date dd = null;
				try {
					dd = sdf.parse(bean.getDeadTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Appends to whatever text tvDate already holds from the layout, giving "label:
				// HH:mm on yyyy-MM-dd".
				tvDate.setText(tvDate.getText() + ": " + sdf2.format(dd)
						+ " on " + sdf1.format(dd));

			}
		} else {
			tvDate.setText("赞助内容");
		}
		// The cover, if any, comes first, then the images. One picture uses ivBig, more than one
		// uses the rows, and with none the views keep their layout visibility.
		List<String> imgList = new ArrayList<String>();
		if(bean.getCover()!=null&&!bean.getCover().isEmpty()){
			imgList.add(bean.getCover());
		}
		imgList.addAll(Arrays.asList(bean.getImage()));
		if (imgList.size() == 1) {

			ivBig.setVisibility(View.VISIBLE);
			row1.setVisibility(View.GONE);
			row2.setVisibility(View.GONE);
			row3.setVisibility(View.GONE);
			// With an http link the cover is shown without a tap handler. Otherwise the single
			// picture opens full screen on tap.
			if(bean.getLink()!=null&&!bean.getLink().isEmpty()&&bean.getLink().startsWith("http")){//预留的定制链接
				ImageLoader.getInstance().displayImage(
						bean.getCover(), ivBig,
						options1);
			}else
			{final String photo = imgList.get(0);
			ImageUtils.displaySimpleImage(photo, ivBig);
			ivBig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ShowSingleImageActivity.class);
					intent.putExtra("img", photo);
					startActivity(intent);

				}

			});}
		} else if (imgList.size() > 1) {
			ivBig.setVisibility(View.GONE);
			List<LinearLayout> llList = new ArrayList<LinearLayout>();
			llList.add(row1);
			llList.add(row2);
			llList.add(row3);
			// The helper spreads the pictures over the three rows passed in order.
			ImageUtils.displayRowsOfImages(this, imgList, llList, true);
		}
		tvComment = (TextView) findViewById(R.id.iv_comment);
		mSwipeLayout=(SwipeRefreshView) findViewById(R.id.swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.theme_bg,
				R.color.theme_bg);
		// 加载监听器
		mSwipeLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
			@Override
			public void onLoad() {

			}
		});
		// Called only after mSwipeLayout is assigned above, because getIndex uses it.
		getIndex();
		
		tvComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users go to login. Logged-in users open the comment screen with
				// request 1, so a result of 1 reloads the list.
				if (!MyPreference.getInstance(getApplication()).isLogin()) {
					Intent intent = new Intent(getApplicationContext(),
							login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ActivityDetailNewAct.this,ActivityDetailCommentAct.class);
					intent.putExtra("id", bean.get_id());
					startActivityForResult(intent, 1);
				}

			}

		});
		tvJoin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three routes once logged in: a paid event opens ticket purchase, "formadd" opens
				// the form screen, and any other event joins the group chat.
				if (!MyPreference.getInstance(getApplication()).isLogin()) {
					Intent intent = new Intent(getApplicationContext(),
							login.class);
					startActivity(intent);
				} else {

					if (!"0".equals(bean.getPrice())) {
						Intent intent = new Intent(context, BuyTicketAct.class);
						intent.putExtra("bean", bean);
						startActivity(intent);						
					} else {
						if("formadd".equals(bean.getUploadExtraInfo())){
							Intent intent = new Intent(context, CompleteForm.class);
							intent.putExtra("acid",bean.get_id());
							intent.putExtra("title", bean.getTitle());
							intent.putExtra("link", bean.getLink());
							intent.putExtra("cover", bean.getCover());
							startActivity(intent);							
						}else{
						// id, title and link are the fields set at the end of init. init runs
						// synchronously in onCreate, so they are assigned before any click.
						ChumiUtils.joinGroupChat(context, id, title,
								link, bean.getCover());						
						}
					}
				}
			}

		});
		
		// Read after the login check, so it is the uid of whoever is signed in now.
		user_id = MyPreference.getInstance(context).getUid();
		// The "type" extra chooses where id and url come from: "1" uses only the id, "2" also
		// reads title and link, and none falls back to the bean. With type "1", title and link
		// stay null.
		type = this.getIntent().getStringExtra("type");
		if (type != null) {
			if ("1".equals(type)) {
				id = this.getIntent().getStringExtra("id");
				url = "https://api.example/" + id
						+ "/distance/" + 0
						+ "/photo/igonore.jpg"
						+ "/s/" + user_id
						+ "/l/" + (isZh() ? "Chinese" : "English");
			} else if ("2".equals(type)) {
				id = this.getIntent().getStringExtra("id");
				title = this.getIntent().getStringExtra("title");
				link = this.getIntent().getStringExtra("link");
				// A missing or empty link falls back to the built address; otherwise the link
				// itself becomes url.
				if ("".equals(link)||(link==null)) {
					url = "https://api.example/" + id
							+ "/distance/" + 0
							+ "/photo/igonore.jpg"
							+ "/s/" + user_id
							+ "/l/" + (isZh() ? "Chinese" : "English");
				} else {
					url = link;
				}
			}
		} else {
			// Reads the bean extra again and takes id, title and link from it.
			bean = (Activity) this.getIntent()
					.getSerializableExtra("bean");
			id = bean.get_id();
			title = bean.getTitle();
			link = bean.getLink();
			String localImg = bean.get_creator().getUserPhoto();
			if(localImg==null||"".endsWith(localImg)){
				localImg="user.png";
			}
			if ("".equals(bean.getLink())||(bean.getLink()==null)) {
				// Unlike the type paths, this one takes the distance from the "distance" extra and
				// uses the creator's photo name.
				url = "https://api.example/" + bean.get_id()
						+ "/distance/" + this.getIntent().getStringExtra(
								"distance")
						+ "/photo/" + localImg
						+ "/s/" + user_id
						+ "/l/" + (isZh() ? "Chinese" : "English");
			} else {
				url = bean.getLink();
			}
		}

	}

	public void getIndex() {
		// The spinner is hidden as soon as the request starts, not when it finishes.
		mSwipeLayout.setRefreshing(false);

		API.get(this)
				.getRetrofitService()
				.getActivityComment(bean.get_id())
				.enqueue(
						new Callback<List<ActivityComment>>() {
							@Override
							public void onResponse(
									Response<List<ActivityComment>> response) {
								// Any status other than 200 shows its code; pulling down asks again.
								if (response.raw().code() == 200) {
									List<ActivityComment> result = response.body();
									// A new adapter is created on each successful load, replacing
									// the whole list.
									ActivityCommentAdapter mAdapter = new ActivityCommentAdapter(ActivityDetailNewAct.this,
											result);
									mListView.setAdapter(mAdapter);
								} else {
									ChumiUtils.showToast(ActivityDetailNewAct.this,
											"ErrorCode:" + response.raw().code());
								}

							}
							
							@Override
							public void onFailure(Throwable error) {
								// Network failures show the exception text.
								ChumiUtils.showToast(ActivityDetailNewAct.this,
										error.toString());
							}

						});
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Compares the language code, so "zh" gives true and "en" gives false.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/*
	 * 初始化图片
	 */
	void initDispayImage() {
		// The corner radius of 500 makes the avatar appear round; the default avatar stands in
		// while loading, for an empty uri and on failure.
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_useravatar)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_useravatar)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_useravatar)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(500)) // 设置成圆角图片
				.build(); // 构建完成
	}

	/*
	 * 初始化图片
	 */
	void initDispayImageBig() {
		// Same caching as the avatar options, but with a gray placeholder and no rounding.
		options1 = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_gray)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_gray)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_gray)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true).build();
	}

	@Override
	public void back(View v) {
		// Closes the screen without setting a result.
		finish();
	}

	public void share(View v) {
		// The last argument is true only when the event has a non-empty link.
		ChumiUtils.shareURL(this, bean.getTitle(),
				bean.getContent(),
				bean.get_id(), true,bean.getLink()!=null&&!bean.getLink().isEmpty());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when request code 1 comes back with result code 1; with `&`, both sides are
		// evaluated.
		if (requestCode == 1 & resultCode == 1) {
			getIndex();
		}
	}
	@Override
	public void onRefresh() {
		getIndex();
	}
}
