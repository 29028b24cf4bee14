package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.Activity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Lists activities with cover image, price, title, deadline, and a countdown to the deadline.
 */
public class ChumiActivityAdapter extends BaseAdapter {

	private List<Activity> nearbyInfoList;
	private LayoutInflater inflater;
	private Context context;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public ChumiActivityAdapter(Context context, List<Activity> nearbyInfoList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = nearbyInfoList;
		imageLoader = ImageLoader.getInstance();
		initDispayImage();
	}
	
	/**
	 * Loading, empty-URI and failed images all show the same gray placeholder. Images are cached
	 * in memory and on disk.
	 */
	void initDispayImage(){
    	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_gray)
		.showImageForEmptyUri(R.drawable.default_gray)
		.showImageOnFail(R.drawable.default_gray)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new SimpleBitmapDisplayer())
		.considerExifParams(true).build();
    }

	@Override
	public int getCount() {
		return nearbyInfoList == null ? 0 : nearbyInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return nearbyInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder tag;
		if (convertView == null || (!(convertView.getTag() instanceof ViewHolder))) {
			convertView = this.inflater.inflate(R.layout.chumi_activity_list,
					parent, false);
			tag = new ViewHolder();
			tag.txtTitle = (TextView) convertView.findViewById(R.id.item);
			tag.imageView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
			tag.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tag.tvDeadtime = (TextView) convertView.findViewById(R.id.tv_deadtime);
			
			convertView.setTag(tag);
		} else {
			tag = (ViewHolder) convertView.getTag();
		}
		Activity nearbyInfo = this.nearbyInfoList.get(position);
		
		// linked activities carry a full cover URL, others only a file name
		if (!"".equals(nearbyInfo.getLink()) && nearbyInfo.getLink()!=null){
			imageLoader.displayImage(nearbyInfo.getCover(), tag.imageView, options);
		}else{
		    imageLoader.displayImage("http://cdn.example/"+nearbyInfo.getCover(), tag.imageView, options);
		}
		
		
		tag.txtTitle.setText(nearbyInfo.getTitle());
		
		// The trailing Z is matched as a literal, so the server's UTC timestamp is read in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Shows the time first, then weekday, month and day, using the default locale.
		SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a 'on' E MMM d");
		Date deadTime3=null;
		try { 
		  if (nearbyInfo.getDeadTime() != null) deadTime3 = sdf.parse(nearbyInfo.getDeadTime());
		} catch (ParseException ex) {
		  ex.printStackTrace();
		}
		String sNearbyType = nearbyInfo.getTitle() + "\n" + (deadTime3 == null ? "" : sdf2.format(deadTime3));
		// The price must parse as an integer. 0 shows the free label; any other value is prefixed
		// with "CA$ ".
		String dollar =context.getString(R.string.chumi_event_free);
		if (Integer.parseInt(nearbyInfo.getPrice()) != 0 ){
	        dollar = "CA$ "+nearbyInfo.getPrice();
		}
		SpannableString biggerText = new SpannableString(dollar + " " + sNearbyType);
		// The price part is drawn 1.3 times larger and bold.
		biggerText.setSpan(new RelativeSizeSpan(1.3f), 0, dollar.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		biggerText.setSpan(new RelativeSizeSpan(1.0f), dollar.length(), biggerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		biggerText.setSpan(new StyleSpan(Typeface.BOLD), 0, dollar.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		biggerText.setSpan(new StyleSpan(Typeface.NORMAL), dollar.length(), biggerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tag.tvContent.setText(biggerText, TextView.BufferType.SPANNABLE);
		
		// with no readable deadline there is no countdown
		if (deadTime3 == null) {
			tag.tvDeadtime.setText("");
			return convertView;
		}
		deadTime3.getTime();
		long now = Calendar.getInstance().getTimeInMillis();
		long diff;
		int hours, minutes, seconds;
		try {
			// The deadline is parsed again and diff holds whole seconds left. For example, 3725
			// seconds gives "1h 2m 5s".
			diff = (sdf.parse(nearbyInfo.getDeadTime()).getTime() - now)/1000;
			hours = (int) diff / 3600;
			diff = diff - (hours * 60 * 60);
			minutes = (int) diff / 60;
			diff = diff - (minutes * 60);
			seconds = (int) diff;
			String h_m_s = hours + "h " + minutes + "m " + seconds + "s";
			// After the deadline at least one part is negative, and "..." is shown instead of the
			// countdown.
			if (hours >= 0 && minutes >= 0 && seconds >= 0) {
				tag.tvDeadtime.setText(h_m_s);
			} else {
				tag.tvDeadtime.setText("...");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView txtTitle;
		ImageView imageView;
		TextView tvContent;
		TextView tvDeadtime;
	}
}
