/*
 * Shows found users as rows with a rounded photo, the username and a description. Rows are
 * recycled through a ViewHolder. setNearbyInfoList swaps the list, after which the caller must
 * notify for the rows to change.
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

import com.brilevia.caoqing.models.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
	Location mLastLocation;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;
	private List<User> nearbyInfoList;
	private List<HashMap<String, Object>> list;

	public SearchUserAdapter(Context context, List<User> items) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = items;
		this.list = list;
		mLastLocation = new Location("");
		imageLoader = ImageLoader.getInstance();
		initDispayImage();
	}

	/**
	 * Placeholder, empty-URI and failure images are the same no-photo drawable. The builder keeps
	 * the last displayer given, a rounded one with radius 200. Memory and disk caching and EXIF
	 * orientation are on.
	 */
	void initDispayImage() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_none)
				.showImageForEmptyUri(R.drawable.head_none)
				.displayer(new RoundedBitmapDisplayer(200))
				.showImageOnFail(R.drawable.head_none)
				.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}

	public void setNearbyInfoList(List<User> nearbyInfoList) {
		this.nearbyInfoList = nearbyInfoList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.chumi_search_user_list,
					parent, false);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.item);
			holder.imageView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
			holder.extratxt = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		}
		final User nearbyInfo = nearbyInfoList.get(position);
		// A non-null photo name is requested here, and the non-empty test below issues another
		// request for the same view. The later request replaces the earlier one, so the second
		// branch decides the shown image.
		if (nearbyInfo.getUserPhoto() != null) {
			ImageLoader.getInstance().displayImage(
					"http://images.example/"
							+ nearbyInfo.getUserPhoto(), holder.imageView,
					options);
		}
		// An empty photo name falls back to a fixed default avatar file under the same image base.
		if (!"".equals(nearbyInfo.getUserPhoto())) {
			ImageLoader.getInstance().displayImage(
					"http://images.example/"
							+ nearbyInfo.getUserPhoto(), holder.imageView,
					options);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://images.example/user.png",
					holder.imageView, options);
		}

		holder.txtTitle.setText(nearbyInfo.getUsername());
		// Only an exact empty string gets the fixed placeholder text; any other value is shown as
		// is.
		if("".equals(nearbyInfo.getDescription())){
			holder.extratxt.setText("No description");
		}else{
	        holder.extratxt.setText(nearbyInfo.getDescription());		
		}
		return convertView;
	}

	public class ViewHolder {
		TextView txtTitle, tvLevel, extratxt, tvMan, tvWomen, tvDistance;
		ImageView imageView;
	}
}
