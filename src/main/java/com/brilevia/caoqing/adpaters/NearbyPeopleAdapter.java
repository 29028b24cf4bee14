/*
 * Binds a list of nearby User records to rows showing avatar, name, description, distance from the
 * saved device position, and age in a male or female label. The saved latitude and longitude are
 * read from preferences once, in the constructor, so a later change to them is not reflected until
 * a new adapter is built. getView reuses a tagged ViewHolder or inflates a new row, then fills it
 * from the user at that position.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.models.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NearbyPeopleAdapter extends BaseAdapter
{
	private List<User> nearbyInfoList;
	Location mLastLocation;

	private LayoutInflater inflater;
	private Context context;

	private List<HashMap<String, Object>> list;
	ImageLoader imageLoader;
	// display options
	DisplayImageOptions options;

	/**
	 * Double.parseDouble throws if the stored lat or lng is null or not a number, so a position
	 * must already be saved before this adapter is built.
	 */
	public NearbyPeopleAdapter(Context context, List<User> nearbyInfoList)
	{
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = nearbyInfoList;
		this.list = list;
		mLastLocation = new Location("");
		mLastLocation.setLatitude(Double.parseDouble(MyPreference.getInstance(context).getLat()));
		mLastLocation.setLongitude(Double.parseDouble(MyPreference.getInstance(context).getLng()));

		imageLoader = ImageLoader.getInstance();
		initDispayImage();
	}

	void initDispayImage()
	{
		// A corner radius of 20 gives rounded-corner avatars rather than circles.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_none) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head_none) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.head_none) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.build(); // 构建完成
	}

	/**
	 * Replaces the list by reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setNearbyInfoList(List<User> nearbyInfoList)
	{
		this.nearbyInfoList = nearbyInfoList;
	}

	@Override
	public int getCount()
	{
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewholder;

		if (convertView != null && convertView.getTag() instanceof ViewHolder)
		{
			viewholder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.chumi_nearby_people_list, parent, false);
			viewholder = new ViewHolder();

			viewholder.txtTitle = (TextView) convertView.findViewById(R.id.item);
			viewholder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			viewholder.extratxt = (TextView) convertView.findViewById(R.id.textView1);
			viewholder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			viewholder.tvMan = (TextView) convertView.findViewById(R.id.tv_man);
			viewholder.tvWomen = (TextView) convertView.findViewById(R.id.tv_women);
			viewholder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
			convertView.setTag(viewholder);
		}
		User user = nearbyInfoList.get(position);
		if (user.getUserPhoto() != null)
		{
			imageLoader.displayImage("http://images.example/" + user.getUserPhoto(), viewholder.imageView, options);

		}

		if (!"".equals(user.getUserPhoto()))
		{
			imageLoader.displayImage("http://images.example/" + user.getUserPhoto(), viewholder.imageView, options);
		}
		else
		{
			imageLoader.displayImage("http://images.example/user.png", viewholder.imageView, options);

		}

		viewholder.txtTitle.setText(user.getUsername());

		Location l = new Location("");
		String[] loc = user.getGeo();
		// A non-empty geo array must hold at least two numeric strings, latitude first and then
		// longitude.
		if (loc != null & !"".equals(loc) && loc.length > 0)
		{
			l.setLatitude(Double.parseDouble(loc[0]));
			l.setLongitude(Double.parseDouble(loc[1]));

			if (mLastLocation != null)
			{

				// distanceTo returns metres. Going through Float.toString rounds the printed
				// decimal rather than the float's binary value, e.g. 1234.5 m gives 1.2345, then
				// half-up to 1.23 km.
				float distance = mLastLocation.distanceTo(l) / 1000;
				BigDecimal bgb = new BigDecimal(Float.toString(distance));
				bgb = bgb.setScale(2, BigDecimal.ROUND_HALF_UP);
				viewholder.tvDistance.setText(bgb + " km");
			}
		}
		else
		{
			// Users with no geo show a fixed "0.0km".
			viewholder.tvDistance.setText("0.0km");
		}
		if ("".equals(user.getDescription()))
		{
			viewholder.extratxt.setText("No description");
		}
		else
		{
			viewholder.extratxt.setText(user.getDescription());
		}

		Calendar calendar = Calendar.getInstance();
		int yearNumber = calendar.get(Calendar.YEAR);
		int age = 0;
		// Age counts the birth year as 1, e.g. a birth year 30 years before the current one gives
		// 31. A birthday without "-" leaves age at 0.
		if (!"".equals(user.getBirthday()) && user.getBirthday() != null && user.getBirthday().contains("-"))
		{
			age = yearNumber - Integer.parseInt(user.getBirthday().split("-")[0]) + 1;
		}
		// Any gender other than exactly "Male", null included, shows the female label.
		if ("Male".equals(user.getGender()))
		{
			viewholder.tvMan.setVisibility(View.VISIBLE);
			viewholder.tvWomen.setVisibility(View.GONE);
			viewholder.tvMan.setText(age + "");
		}
		else
		{
			viewholder.tvWomen.setText(age + "");
			viewholder.tvWomen.setVisibility(View.VISIBLE);
			viewholder.tvMan.setVisibility(View.GONE);
		}
		return convertView;

	}

	/**
	 * Caches row views so lookups run once per inflated row; as an inner class, each holder keeps
	 * a reference to the adapter.
	 */
	public class ViewHolder
	{
		TextView txtTitle, tvLevel;
		ImageView imageView;
		TextView extratxt;
		TextView tvDistance;
		TextView tvMan, tvWomen;
	}

}
