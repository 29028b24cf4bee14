/*
 * Renders one group's tags as grid cells: the tag's value as text, with a blue background when
 * selected and a white one otherwise. Views are reused through a ViewHolder, and the look comes
 * only from each tag's selected flag, so a data change plus notifyDataSetChanged is all a redraw
 * needs.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.TagsMapInnerText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RegTagsLvGvAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<TagsMapInnerText> nearbyInfoList;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public RegTagsLvGvAdapter(Context context, List<TagsMapInnerText> items) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = items;
		imageLoader = ImageLoader.getInstance();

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
		// Views without a ViewHolder tag are inflated anew instead of reused.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.me_regtags_lv_gv_item,
					parent, false);
			holder = new ViewHolder();

			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		}
		final TagsMapInnerText nearbyInfo = nearbyInfoList.get(position);
		holder.tv.setText(nearbyInfo.getValue());
		// Both branches set a background, so a recycled cell never shows the previous tag's
		// selection state.
		if (nearbyInfo.isSelected()) {
			holder.tv.setBackgroundResource(R.drawable.tv_bg_blue_gound);

		} else {
			holder.tv.setBackgroundResource(R.drawable.tv_bg_white_gound);
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView tv;
	}
}
