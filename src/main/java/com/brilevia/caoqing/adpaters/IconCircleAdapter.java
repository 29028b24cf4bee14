/*
 * Shows Circle items as chumi_circle_list rows with a rounded cover image, the channel id as the
 * title, and a dollar icon when the circle's price is above zero. Rows are recycled through a
 * ViewHolder kept in the view tag, and images load asynchronously through the shared ImageLoader
 * with options set up once in the constructor.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.Circle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class IconCircleAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private List<Circle> nearbyInfoList;
	
	private LayoutInflater inflater;
	ImageLoader imageLoader ;
	
	DisplayImageOptions options;
	
	public IconCircleAdapter(Context context, List<Circle> nearbyInfoList) {
		inflater = LayoutInflater.from(context);
		this.nearbyInfoList = nearbyInfoList;
		imageLoader = ImageLoader.getInstance();
		
		initDispayImage();
	}

	/**
	 * Loading, empty-URI and failed states show head_none, and corners are rounded at a radius of
	 * 160 pixels.
	 */
	void initDispayImage()
	{
		options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.head_none) // resource or drawable
		    .showImageForEmptyUri(R.drawable.head_none) // resource or drawable
		    .showImageOnFail(R.drawable.head_none) // resource or drawable
		    .cacheInMemory(true)
		    .cacheOnDisk(true)
		    .considerExifParams(true)
		    .displayer(new RoundedBitmapDisplayer(160))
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
		ImageView  dollarView;
	}

	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled view is reused only if its tag is this adapter's ViewHolder; any other view
		// is replaced by a fresh inflation.
		if (view == null || !(view.getTag() instanceof ViewHolder)) {

			// Passing the parent with attachToRoot false applies the layout's own params without
			// adding the row, which the list does itself.
			view = inflater.inflate(R.layout.chumi_circle_list, parent, false);
			
			holder = new ViewHolder();

			holder.txtTitle = (TextView) view.findViewById(R.id.item);
			holder.imageView = (ImageView) view.findViewById(R.id.icon);
			holder.dollarView=(ImageView) view.findViewById(R.id.icon1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Circle item = nearbyInfoList.get(position);
		String price=item.getPrice();
		if (item.getCover() != null) {
			imageLoader.displayImage("http://cdn.example/" + item.getCover(),
					holder.imageView,options);
		}

		// An empty cover string loads the CDN's user.png in place of the item's cover.
		if (!"".equals(item.getCover())) {
			ImageLoader.getInstance().displayImage(
					"http://cdn.example/" +item.getCover(),
					holder.imageView,options);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://cdn.example/" +"user.png",
					holder.imageView,options);
		}
		// The price string is parsed on every bind: "0" hides the icon and "9.9" shows it, while a
		// null or non-numeric price throws.
		if(Double.parseDouble(price)>0){
			holder.dollarView.setImageResource(R.drawable.usdollar);
			holder.dollarView.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the icon's space reserved in the layout.
			holder.dollarView.setVisibility(View.INVISIBLE);
		}
	
		// The title text is the channel id.
		holder.txtTitle.setText(item.getChannelId());
	
		
		return view;
	}

}
