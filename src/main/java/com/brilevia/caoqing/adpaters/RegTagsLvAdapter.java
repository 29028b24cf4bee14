/*
 * Shows tag groups as rows. Each row holds a coloured title and a grid of that group's tags.
 * Tapping a tag flips its selected flag on the model object and redraws the grid. Tapping the
 * title shows or hides the grid. Selection lives in the TagsMapInnerText objects, so it survives
 * redraws and can be read back from the list.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.TagsMapInner;
import com.brilevia.caoqing.ui.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;

public class RegTagsLvAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The group list is shared by reference; tag selection changes are written into its inner
	 * objects.
	 */
	private List<TagsMapInner> nearbyInfoList;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public RegTagsLvAdapter(Context context, List<TagsMapInner> items) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = items;
		imageLoader = ImageLoader.getInstance();

	}

	public List<TagsMapInner> getNearbyInfoList() {
		return nearbyInfoList;
	}

	/**
	 * Replacing the list does not refresh the view; the caller must still call
	 * notifyDataSetChanged.
	 */
	public void setNearbyInfoList(List<TagsMapInner> nearbyInfoList) {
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
		// A new row, holder and grid adapter are built on each call, so the title colour and grid
		// visibility start fresh each time a row is drawn.
		convertView = inflater
				.inflate(R.layout.me_regtags_lv_item, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.tv = (TextView) convertView.findViewById(R.id.tv);
		holder.gv = (MyGridView) convertView.findViewById(R.id.gv);
		holder.lyTitle = (RelativeLayout) convertView.findViewById(R.id.ly_title);
		convertView.setTag(holder);
		final TagsMapInner nearbyInfo = nearbyInfoList.get(position);
		// Random opaque colour for the group title
		Random rnd = new Random();
		// nextInt(0x00ffffff) gives 0 to 0xfffffe. ORing in 0xff000000 forces full alpha, so for
		// example 0x123456 becomes 0xff123456.
		int color = 0xff000000 | rnd.nextInt(0x00ffffff);
		holder.tv.setText(nearbyInfo.getKey());
		holder.tv.setTextColor(color);
		
		// The grid adapter gets this group's tag list itself, so it reads the same objects the
		// click handler flips.
		final RegTagsLvGvAdapter adapter = new RegTagsLvGvAdapter(context, nearbyInfo.getTagsMapInnerTextList());
		holder.gv.setAdapter(adapter);
		holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the grid item's index inside the group, not the row's. Flipping
				// the flag on the model and notifying the grid adapter makes the cell switch
				// background.
				nearbyInfo.getTagsMapInnerTextList().get(position).setSelected(!nearbyInfo.getTagsMapInnerTextList().get(position).isSelected());
				adapter.notifyDataSetChanged();
			}
		});
		holder.lyTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShown is false while any ancestor is hidden, so the toggle follows what is
				// actually on screen.
				if(holder.gv.isShown()){
					holder.gv.setVisibility(View.GONE);
				}else{
					holder.gv.setVisibility(View.VISIBLE);
				}
				
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		TextView tv;
		MyGridView gv;
		RelativeLayout lyTitle;
	}
}
