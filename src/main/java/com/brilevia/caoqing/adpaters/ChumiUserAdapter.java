package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Lists users with a round avatar, the username, and the description.
 */
public class ChumiUserAdapter extends BaseAdapter {

	private List<User> nearbyInfoList;
	private LayoutInflater inflater;
	private Context context;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public ChumiUserAdapter(Context context, List<User> nearbyInfoList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = nearbyInfoList;
		imageLoader = ImageLoader.getInstance();
		initDispayImage();
	}
	
	/**
	 * Avatars are rounded with radius 200. The default head image shows while loading, for an
	 * empty URI, and on failure.
	 */
	void initDispayImage(){
    	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_none)
		.showImageForEmptyUri(R.drawable.head_none)
		.showImageOnFail(R.drawable.head_none)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(200))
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
			convertView = this.inflater.inflate(R.layout.chumi_user_list,
					parent, false);
			tag = new ViewHolder();
			tag.imageView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
			tag.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tag.tvDeadtime = (TextView) convertView.findViewById(R.id.tv_deadtime);
			
			convertView.setTag(tag);
		} else {
			tag = (ViewHolder) convertView.getTag();
		}
		User nearbyInfo = this.nearbyInfoList.get(position);
		
		// With no photo, the empty URI shows the default head image.
		if (nearbyInfo.getUserPhoto()!=null){
			imageLoader.displayImage("http://cdn.example/"+nearbyInfo.getUserPhoto(), tag.imageView, options);
		}else{
			imageLoader.displayImage(null, tag.imageView, options);
		}
		
		tag.tvContent.setText(nearbyInfo.getUsername());
		// The view named for a deadline shows the user's description in this list.
		tag.tvDeadtime.setText(nearbyInfo.getDescription());
		return convertView;
	}

	public static class ViewHolder {
		TextView txtTitle;
		ImageView imageView;
		TextView tvContent;
		TextView tvDeadtime;
	}
}
