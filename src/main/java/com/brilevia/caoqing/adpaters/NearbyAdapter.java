/*
 * Binds a list of Activity records to list rows, filling each row with the creator's avatar and
 * name, post time, a countdown to the deadline, tags, a cover image and like, share and join
 * controls. getView runs for each visible row: it reuses the ViewHolder tagged on a recycled row
 * or inflates a new one, then rebinds the row's views for the new position. Tapping like changes
 * the item's likesUid array in place, calls notifyDataSetChanged so the heart redraws, and then
 * sends the like request. Tapping join goes to ticket purchase, a form, or joining a group chat,
 * depending on the item.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.ui.CompleteForm;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.chumi.NearbyAct;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.nearby.BuyTicketAct;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;
import com.brilevia.caoqing.ui.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.Response;

public class NearbyAdapter extends BaseAdapter
{
	/**
	 * Millisecond sizes used by getTimeAgo to bucket a gap; DAY_MILLIS is 86,400,000, which still
	 * fits in an int.
	 */
	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

	private List<Activity> nearbyInfoList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Stored and returned for callers through the getter and setter; getView in this class does
	 * not read it.
	 */
	public Location mLastLocation;
	 ImageLoader imageLoader;
	/**
	 * Only the value 1 turns on the new-comment badge logic in getView.
	 */
	int type;

	// display options
	DisplayImageOptions options;
	/**
	 * Gray-placeholder options without rounding, built by initDispayImageBig.
	 */
	DisplayImageOptions options1;

	/**
	 * Both option sets are built here before any getView call, and the WeChat API handle is
	 * created and registered with the app id.
	 */
	public NearbyAdapter(Context context, List<Activity> list, int type)
	{
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.type = type;
		this.nearbyInfoList = list;
		imageLoader = ImageLoader.getInstance();
		initDispayImage();
		initDispayImageBig();
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);

		api.registerApp("YOUR_WECHAT_APP_ID");

	}

	void initDispayImage()
	{
		// The corner radius of 500 is clamped to half the image size when drawn, so square avatars
		// come out as circles.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_useravatar) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_useravatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_useravatar) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(500)) // 设置成圆角图片
				.build(); // 构建完成
	}

	/**
	 * Swaps the backing list by reference without notifying; the caller must call
	 * notifyDataSetChanged for the list view to redraw.
	 */
	public void setNearbyInfoList(List<Activity> nearbyInfoList)
	{
		this.nearbyInfoList = nearbyInfoList;
	}

	void initDispayImageBig()
	{
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_gray) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_gray) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_gray) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 构建完成
	}

	public Location getmLastLocation()
	{
		return mLastLocation;
	}

	public void setmLastLocation(Location mLastLocation)
	{
		this.mLastLocation = mLastLocation;
	}

	@Override
	public int getCount()
	{
		// A null list yields zero rows; getItem and getView lack this guard, so they depend on
		// being called only for positions below this count.
		return nearbyInfoList == null ? 0 : nearbyInfoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return nearbyInfoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on each rebind;
	 * being static, it holds no reference to the adapter.
	 */
	public static class ViewHolder
	{
		ImageView ivHead, ivLike;
		ImageView ivVip,ivHash;
		TextView tvUsername;
		TextView tvTime;
		TextView tvCreatetime;
		ImageView ivLevel;
		TextView tvLocation;
		ImageView ivActivity;
		ImageView ivShare;
		TextView tvDesc;
		TextView tvViewnum;
		TextView tvJoin;
		TextView tvTitle, tvIsnew;
		HorizontalListView horizontalListView;
	}

	private IWXAPI api;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		final ViewHolder viewholder;

		// A recycled row is reused only if its tag is a ViewHolder; otherwise a new row is
		// inflated with attachToRoot false, because the list view attaches it itself.
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
		{
			viewholder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.campaignlist, parent, false);
			viewholder = new ViewHolder();

			viewholder.ivHead = (ImageView) convertView.findViewById(R.id.user_photo);
			viewholder.ivVip = (ImageView) convertView.findViewById(R.id.iv_vip);
			viewholder.tvUsername = (TextView) convertView.findViewById(R.id.username);

			viewholder.tvTime = (TextView) convertView.findViewById(R.id.release_time);
			viewholder.tvCreatetime = (TextView) convertView.findViewById(R.id.time);

			viewholder.ivLevel = (ImageView) convertView.findViewById(R.id.user_level);
			viewholder.tvLocation = (TextView) convertView.findViewById(R.id.user_location);
			viewholder.ivActivity = (ImageView) convertView.findViewById(R.id.activity_image);
			viewholder.ivLike = (ImageView) convertView.findViewById(R.id.iv_like);
			viewholder.ivShare = (ImageView) convertView.findViewById(R.id.iv_share);
			viewholder.tvDesc = (TextView) convertView.findViewById(R.id.activity_description);
			viewholder.tvViewnum = (TextView) convertView.findViewById(R.id.viewers_number);
			viewholder.tvIsnew = (TextView) convertView.findViewById(R.id.tv_isnew);
			viewholder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewholder.tvJoin = (TextView) convertView.findViewById(R.id.tv_join);
			viewholder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.lv);
			viewholder.ivHash = (ImageView) convertView.findViewById(R.id.iv_hash);

			convertView.setTag(viewholder);
		}
		final Activity nearbyInfo = nearbyInfoList.get(position);

		// A non-empty serialAllowPost shows the hash icon; null is treated as empty.
		String charRoomId = (nearbyInfo.getSerialAllowPost() == null ? "" : nearbyInfo.getSerialAllowPost());
		if (!charRoomId.isEmpty())
		{
			viewholder.ivHash.setVisibility(View.VISIBLE);
		}
		else
		{
			viewholder.ivHash.setVisibility(View.GONE);
		}

		// show isnew comment
		if (type == 1)
		{
			// 这条活动中comment有多少
			String commentNum = MyPreference.getInstance(context).getActivityCommentNum(nearbyInfo.get_id());
			// The stored value is the comment total seen at the last bind, so the badge shows when
			// the item now has more, e.g. stored "3" with 5 comments. An empty stored value gives
			// no badge, and since the write below is skipped too, this code never records a first
			// count.
			if (!commentNum.isEmpty() && Integer.parseInt(commentNum) < nearbyInfo.getComments().length)
			{
				viewholder.tvIsnew.setVisibility(View.VISIBLE);
			}
			else
			{
				viewholder.tvIsnew.setVisibility(View.GONE);

			}
			// The stored total is updated only after the badge is decided, so the badge shows
			// until the row is next bound.
			if (!commentNum.isEmpty())
			{
				MyPreference.getInstance(context).setActivityCommentNum(nearbyInfo.get_id(),
						nearbyInfo.getComments().length + "");
			}
		}

		// Tags are copied into a list that the click listener captures, so a tapped tag opens
		// NearbyAct with that tag as the "type" extra.
		final List<String> list = new ArrayList<String>();
		if (nearbyInfo.getTags() != null && nearbyInfo.getTags().length > 0)
		{
			for (int j = 0; j < nearbyInfo.getTags().length; j++)
			{
				list.add(nearbyInfo.getTags()[j]);
			}
			MyAdapter myAdapter = new MyAdapter(context, list);
			viewholder.horizontalListView.setAdapter(myAdapter);

			viewholder.horizontalListView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = new Intent(context, NearbyAct.class);
					intent.putExtra("type", list.get(position));
					context.startActivity(intent);
				}
			});

		}
		else
		{
			// Clearing the adapter keeps a recycled row from showing the previous item's tags.
			viewholder.horizontalListView.setAdapter(null);
		}

		// With no creator, the avatar, name and VIP badge keep whatever the recycled row last
		// showed.
		if (nearbyInfo.get_creator() != null)
		{
			if (!"".equals(nearbyInfo.get_creator().getUserPhoto()))
			{
				imageLoader.displayImage("http://images.example/" + nearbyInfo.get_creator().getUserPhoto(), viewholder.ivHead,
						options);
			}
			else
			{
				imageLoader.displayImage("http://images.example/user.png", viewholder.ivHead, options);
			}
			viewholder.tvUsername.setText(nearbyInfo.get_creator().getUsername());
			if (nearbyInfo.get_creator().getCertificate())
			{
				viewholder.ivVip.setVisibility(View.VISIBLE);
			}
			else
			{
				viewholder.ivVip.setVisibility(View.INVISIBLE);
			}
		}
		// 'Z' is quoted, so it is matched as plain text; the server's times are UTC, so the parse
		// uses UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Absolute post time in the device's default zone, e.g. 03-14 09:05.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		Date aDate = null;
		try
		{
			if (nearbyInfo.getPostDate() != null)
			{
				aDate = sdf.parse(nearbyInfo.getPostDate());
			}
		}
		catch (ParseException e)
		{

			e.printStackTrace();
		}
		// A missing or unparsable postDate leaves aDate null, which blanks both time fields below.
		long time = aDate == null ? 0 : aDate.getTime();

		Calendar cal = Calendar.getInstance();
		long nowTime = cal.getTimeInMillis();
		// Flag 0 shows the post date; any other flag shows the fixed sponsored-content label
		// instead.
		if (nearbyInfo.getFlag() == 0)
		{
			viewholder.tvCreatetime.setText(aDate == null ? "" : format.format(aDate));
		}
		else
		{
			viewholder.tvCreatetime.setText("赞助内容");
		}

		viewholder.tvTime.setText(aDate == null ? "" : getTimeAgo(time, nowTime));
		if (nearbyInfo.getCover() != null && !nearbyInfo.getCover().isEmpty())
		{
			viewholder.ivActivity.setVisibility(View.VISIBLE);
			// Caps the cover at two thirds of the screen height by integer division, e.g. a 1280
			// screen gives 853.
			viewholder.ivActivity.setMaxHeight(ChumiUtils.getScreenHeight(context) * 2 / 3);
			ImageUtils.displaySimpleImage(nearbyInfo.getCover(), viewholder.ivActivity);
		}
		else
		{
			viewholder.ivActivity.setVisibility(View.GONE);
		}

		// A null title is not equal to "", so it takes the visible branch.
		if (!"".equals(nearbyInfo.getTitle()))
		{
			viewholder.tvTitle.setVisibility(View.VISIBLE);
			viewholder.tvTitle.setText(nearbyInfo.getTitle());
		}
		else
		{
			viewholder.tvTitle.setVisibility(View.GONE);
		}
		viewholder.tvDesc.setText(nearbyInfo.getContent());
		viewholder.tvViewnum.setText(nearbyInfo.getViewers() + "");
		try
		{
			// Time left to the deadline is split by integer division, e.g. 3,725 s gives 1h 2m 5s.
			// Once the deadline passes, at least one part goes negative and "..." is shown. On a
			// parse failure the row keeps its previous text.
			Date date2 = sdf.parse(nearbyInfo.getDeadTime());
			long time2 = date2.getTime();
			long second = (time2 - nowTime) / 1000;
			int h = (int) second / 3600;
			int m = (int) (second - h * 60 * 60) / 60;
			int s = (int) (second - (h * 60 * 60 + m * 60));

			String formatDate = (h + "h ") + m + "m " + s + "s";
			if (h < 0 || m < 0 || s < 0)
			{
				viewholder.tvLocation.setText("...");
			}
			else
			{
				viewholder.tvLocation.setText(formatDate);
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		viewholder.ivShare.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The last argument tells shareURL whether the item has a non-empty link.
				ChumiUtils.shareURL(context, nearbyInfo.getTitle(), nearbyInfo.getContent(), nearbyInfo.get_id(), true,
						nearbyInfo.getLink() != null && !nearbyInfo.getLink().isEmpty());
			}
		});

		// Reset to the unliked icon first so a recycled row does not keep the previous item's
		// heart; it turns to liked only if the logged-in uid is in likesUid.
		viewholder.ivLike.setImageResource(R.drawable.activity_list_unlike);
		if (MyPreference.getInstance(context).isLogin())
		{
			for (int j = 0; j < nearbyInfo.getLikesUid().length; j++)
			{
				if (MyPreference.getInstance(context).getUid().equals(nearbyInfo.getLikesUid()[j]))
				{
					viewholder.ivLike.setImageResource(R.drawable.activity_list_like);
				}
			}
		}

		viewholder.ivHead.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (nearbyInfo.get_creator() == null)
				{
					return;
				}
				Intent intent = new Intent(context, PeopleDetailAct.class);
				intent.putExtra("uid", nearbyInfo.get_creator().get_id());
				context.startActivity(intent);
			}
		});

		// Logged-out users are sent to login. Unliking blanks the matching slot instead of
		// shrinking the array, so likesUid can hold empty entries. Liking appends the uid in a
		// copy one longer. Either way the local state changes before the request, and both cases
		// send the same like call.
		viewholder.ivLike.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!MyPreference.getInstance(context).isLogin())
				{
					Intent intent = new Intent(context, login.class);
					context.startActivity(intent);
				}
				else
				{
					boolean isLike = false;
					for (int j = 0; j < nearbyInfo.getLikesUid().length; j++)
					{
						if (MyPreference.getInstance(context).getUid().equals(nearbyInfo.getLikesUid()[j]))
						{
							nearbyInfo.getLikesUid()[j] = "";

							notifyDataSetChanged();
							isLike = true;
						}
					}
					if (!isLike)
					{
						// e.g. ["a","b"] becomes ["a","b",uid].
						String[] like = new String[nearbyInfo.getLikesUid().length + 1];
						System.arraycopy(nearbyInfo.getLikesUid(), 0, like, 0, nearbyInfo.getLikesUid().length);

						like[nearbyInfo.getLikesUid().length] = MyPreference.getInstance(context).getUid();
						nearbyInfo.setLikesUid(like);

						notifyDataSetChanged();
					}

					API.get(context).getRetrofitService()
							.like(MyPreference.getInstance(context).getName(), nearbyInfo.get_id())
							.enqueue(new Callback<List<Message>>()
							{

								@Override
								public void onResponse(Response<List<Message>> response)
								{

									// A non-2xx response is routed to onFailure so both failure
									// paths show the same toast.
									if (!response.isSuccess())
									{
										onFailure(new Exception(response.message()));
									}
									else if (response.body().size() > 0)
									{
										// Only the first message's status is checked; "error"
										// shows its message. The context must be a BaseActivity or
										// MainTabActivity for the cast to succeed.
										if ("error".equals(response.body().get(0).getStatus()))
										{
											if (context instanceof BaseActivity)
											{
												((BaseActivity) context).showToast(response.body().get(0).getMessage());
											}
											else
											{
												((MainTabActivity) context).showToast(response.body().get(0)
														.getMessage());
											}
										}
									}
								}

								@Override
								public void onFailure(Throwable t)
								{
									if (context instanceof BaseActivity)
									{
										((BaseActivity) context).showToast("Join failed!" + t.getLocalizedMessage());
									}
									else
									{
										((MainTabActivity) context).showToast("Join failed!" + t.getLocalizedMessage());
									}
								}
							});
				}
			}
		});
		// Any price other than the string "0", null included, labels the button as buy.
		if (!"0".equals(nearbyInfo.getPrice()))
		{
			viewholder.tvJoin.setText(context.getString(R.string.nearby_item_bug));
		}
		else
		{
			viewholder.tvJoin.setText(context.getString(R.string.nearby_item_join));
		}
		viewholder.tvJoin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!MyPreference.getInstance(context).isLogin())
				{
					Intent intent = new Intent(context, login.class);
					context.startActivity(intent);
				}
				else
				{
					// Paid items open ticket purchase with the whole Activity as an extra, which
					// needs Activity to be Serializable or Parcelable. Free items whose
					// uploadExtraInfo is "formadd" open CompleteForm. All others show a loading
					// dialog and join the group chat.
					if (!"0".equals(nearbyInfo.getPrice()))
					{
						Intent intent = new Intent(context, BuyTicketAct.class);
						intent.putExtra("bean", nearbyInfo);
						context.startActivity(intent);
						return;
					}
					if ("formadd".equals(nearbyInfo.getUploadExtraInfo()))
					{
						Intent intent = new Intent(context, CompleteForm.class);
						intent.putExtra("acid", nearbyInfo.get_id());
						intent.putExtra("title", nearbyInfo.getTitle());
						intent.putExtra("link", nearbyInfo.getLink());
						intent.putExtra("cover", nearbyInfo.getCover());
						context.startActivity(intent);

					}
					else
					{
						// 显示dialog
						if (context instanceof BaseActivity)
						{
							((BaseActivity) context).showLoadingDialog();
						}
						else
						{
							((MainTabActivity) context).showLoadingDialog();
						}
						ChumiUtils.joinGroupChat(context, nearbyInfo.get_id(), nearbyInfo.getTitle(),
								nearbyInfo.getLink(), nearbyInfo.getCover());
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Turns a past timestamp into a coarse label by testing the gap against rising thresholds in
	 * order, e.g. a 3-hour gap gives "3 hours ago" and a 30-hour gap gives "yesterday".
	 */
	public static String getTimeAgo(long time, long nowTime)
	{

		// Values below 10^12 are taken as seconds and scaled to milliseconds, e.g. 1,500,000,000
		// becomes 1,500,000,000,000.
		if (time < 1000000000000L)
		{
			time *= 1000;
		}

		long now = nowTime;

		if (time > now || time <= 0)
		{
		}

		// A time in the future gives a negative diff, which falls into "just now".
		final long diff = now - time;
		if (diff < MINUTE_MILLIS)
		{
			return "just now";
		}
		else if (diff < 2 * MINUTE_MILLIS)
		{
			return "a minute ago";
		}
		else if (diff < 50 * MINUTE_MILLIS)
		{
			return diff / MINUTE_MILLIS + " minutes ago";
		}
		else if (diff < 90 * MINUTE_MILLIS)
		{
			return "an hour ago";
		}
		else if (diff < 24 * HOUR_MILLIS)
		{
			return diff / HOUR_MILLIS + " hours ago";
		}
		else if (diff < 48 * HOUR_MILLIS)
		{
			return "yesterday";
		}
		else
		{
			// Whole days rounded down, e.g. a 50-hour gap gives "2 days ago".
			return diff / DAY_MILLIS + " days ago";
		}
	}
}
