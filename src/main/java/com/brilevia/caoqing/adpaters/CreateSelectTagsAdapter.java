/*
 * Backs a list of tag labels, each row showing one string beside a check box. Row state lives in
 * two parallel lists that the caller owns: the label at index i comes from nearbyInfoList, and its
 * checked state comes from the map at the same index in list. The list view calls getCount and
 * then getView for each visible row, reusing inflated rows through a holder stored in the row's
 * tag.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

public class CreateSelectTagsAdapter extends BaseAdapter {
	private List<String> nearbyInfoList;
	/**
	 * Parallel to nearbyInfoList. It must hold at least as many maps as there are labels, and each
	 * map needs a non-null Boolean under "boolean", because getView unboxes it and a missing entry
	 * throws.
	 */
	private List<? extends HashMap<String, ?>> list;
	private LayoutInflater inflater;
	private Context context;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public CreateSelectTagsAdapter(Context context, List<String> nearbyInfoList, List<? extends HashMap<String, ?>> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = nearbyInfoList;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		initDispayImage();
	}


	/**
	 * Shows a gray placeholder while loading, for an empty URI and on failure. Images are cached
	 * in memory and on disk, EXIF orientation is honoured, and corners are rounded with a
	 * 200-pixel radius.
	 */
	void initDispayImage() {

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_gray) // resource
		                                                      // or
		                                                      // drawable
		        .showImageForEmptyUri(R.drawable.default_gray) // resource
		                                                        // or
		                                                        // drawable
		        .showImageOnFail(R.drawable.default_gray) // resource or
		                                                   // drawable
		        .cacheInMemory(true)
		        .cacheOnDisk(true)
		        .considerExifParams(true)
		        .displayer(new RoundedBitmapDisplayer(200)).build();
	}

	@Override
	public int getCount() {
		// A null label list counts as empty, so the view shows no rows instead of failing.
		if (nearbyInfoList == null) {
			return 0;
		}
		else {
			return nearbyInfoList.size();
		}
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

		ViewHolder holder;

		// A recycled row is reused only when its tag is this adapter's holder. Otherwise a fresh
		// row is inflated, and its views are looked up once and kept in the tag for later binds.
		if (null != convertView && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		}
		else {
			convertView = inflater.inflate(R.layout.create_selecttags_list, parent, false);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.item);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		}

		String nearbyInfo = nearbyInfoList.get(position);

		// Each bind sets both the label and the check box, so a recycled row never keeps the
		// previous row's text or checked state.
		holder.txtTitle.setText(nearbyInfo);

		// checked state is kept in the "boolean" entry of the matching map
		holder.cb.setChecked((Boolean) list.get(position).get("boolean"));

		return convertView;
	}

	public class ViewHolder {
		TextView txtTitle;
		TextView extratxt;
		TextView timetxt;
		ImageView imageView;
		public CheckBox cb;
	}
}
