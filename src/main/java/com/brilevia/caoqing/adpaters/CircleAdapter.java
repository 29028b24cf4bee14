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

/**
 * Lists circles with a round cover, the channel id, a description, and a dollar badge for paid
 * circles.
 */
public class CircleAdapter extends BaseAdapter {

	private List<Circle> nearbyInfoList;
	private LayoutInflater inflater;
	private Context context;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public CircleAdapter(Context context, List<Circle> nearbyInfoList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = nearbyInfoList;
		imageLoader = ImageLoader.getInstance();
		initDisplayImage();
	}

    /**
     * Covers are rounded with radius 80, and the default head image is the placeholder for every
     * state.
     */
    void initDisplayImage(){
    	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_none)
		.showImageForEmptyUri(R.drawable.head_none)
		.showImageOnFail(R.drawable.head_none)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(80))
		.build();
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
		ViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = this.inflater.inflate(R.layout.chumi_search_user_list,parent, false);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.item);
			holder.imageView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
			holder.extratxt = (TextView) convertView.findViewById(R.id.textView1);
			holder.dollarView = (ImageView) convertView.findViewById(R.id.icon1);
			convertView.setTag(holder);
		}
		Circle bean = this.nearbyInfoList.get(position);
		String sPrice = bean.getPrice();
        if (bean.getCover()!=null)
        	ImageLoader.getInstance().displayImage("http://cdn.example/"+bean.getCover(), holder.imageView,options);
		// An empty cover name falls back to the shared "user.png" image.
		if (!"".equals(bean.getCover())){
			ImageLoader.getInstance().displayImage("http://cdn.example/"+bean.getCover(), holder.imageView,options);
		}else{
			ImageLoader.getInstance().displayImage("http://cdn.example/"+"user.png", holder.imageView,options);
		}
		// The price must parse as a number. Above zero shows the badge; zero or less hides it with
		// INVISIBLE, so the row keeps its layout space.
		if (Double.parseDouble(sPrice) > 0 ){
			holder.dollarView.setImageResource(R.drawable.usdollar);
			holder.dollarView.setVisibility(View.VISIBLE);
		}else{
			holder.dollarView.setVisibility(View.INVISIBLE);
		}
		
		
		// The title line shows the channel id.
		holder.txtTitle.setText(bean.getChannelId());
		// Only an empty description gets the placeholder text; null is passed straight to setText.
		if ("".equals(bean.getDes())){
			holder.extratxt.setText("No description");
		}else{
		    holder.extratxt.setText(bean.getDes());
		}
		return convertView;
	}

	class ViewHolder {
		TextView txtTitle, extratxt;
		ImageView dollarView, imageView;
	}
}
