/*
 * Lists users to invite as create_invitepeople_list rows, each with a rounded photo, username,
 * description and checkbox. The user list and a parallel list of maps are read at the same
 * position: the user supplies the text and photo, and the map's "boolean" entry supplies the
 * checkbox state. Both lists must therefore be in the same order, and the map list must hold at
 * least as many entries, because getCount follows the user list alone. The adapter only reads the
 * check state and never writes to the maps.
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

import com.brilevia.caoqing.models.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

public class InvitePeopleAdapter extends BaseAdapter {

	private List<User> nearbyInfoList;
	/**
	 * Parallel to nearbyInfoList, where each map's "boolean" value is the checked state for the
	 * row at the same index.
	 */
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	private Context context; 
	ImageLoader imageLoader ;
	
	DisplayImageOptions options;

	public InvitePeopleAdapter(Context context, List<User> nearbyInfoList, List<HashMap<String, Object>> list) {
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.nearbyInfoList = nearbyInfoList;
		this.list=list;
		imageLoader = ImageLoader.getInstance();
		
		initDispayImage();
	}

	/**
	 * Loading, empty-URI and failed states show default_gray, and corners are rounded at a radius
	 * of 200 pixels.
	 */
	void initDispayImage()
	{
		options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.default_gray) // resource or drawable
		    .showImageForEmptyUri(R.drawable.default_gray) // resource or drawable
		    .showImageOnFail(R.drawable.default_gray) // resource or drawable
		    .cacheInMemory(true)
		    .cacheOnDisk(true)
		    .considerExifParams(true)
		    .displayer(new RoundedBitmapDisplayer(200))
		    .build();
	}
	public int getCount() {
		return nearbyInfoList == null ? 0 : nearbyInfoList.size();
	}

	public Object getItem(int position) {
		return nearbyInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		ImageView imageView;
		TextView  txtTitle;
		TextView  timetxt;
		TextView extratxt;
		public CheckBox cb;
	}

	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		// Only a view whose tag is this adapter's ViewHolder is reused; any other view is inflated
		// again.
		if (view == null || !(view.getTag() instanceof ViewHolder)) {

			view = inflater.inflate(R.layout.create_invitepeople_list, parent, false);
			
			holder = new ViewHolder();

			holder.txtTitle = (TextView) view.findViewById(R.id.item);
			holder.imageView = (ImageView) view.findViewById(R.id.icon);
			holder.extratxt = (TextView) view.findViewById(R.id.textView1);
			holder.cb=(CheckBox)view.findViewById(R.id.cb);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		User item = nearbyInfoList.get(position);
	
		// The photo is a path appended to the CDN base; a null photo shows the placeholder.
		if (item.getUserPhoto() != null) {
			imageLoader.displayImage("http://cdn.example/" + item.getUserPhoto(),
					holder.imageView,options);
		} else {
			// A null URI makes the loader show the default_gray empty-URI placeholder, so a
			// recycled row does not keep the previous user's photo.
			imageLoader.displayImage(null, holder.imageView, options);
		}

		
		holder.txtTitle.setText(item.getUsername());
		holder.extratxt.setText(item.getDescription());
		// The cast unboxes the map value, so a missing "boolean" key yields null and throws a
		// NullPointerException during unboxing.
		holder.cb.setChecked((Boolean) list.get(position).get("boolean"));
		return view;
	}

}
