/*
 * Renders a list of strings as rows, colouring the selected row red and the rest black_co.
 * setSelectedPosition only records the index, so the caller must trigger a redraw before the
 * colours change. Rows are recycled through a holder kept in the view tag.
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

import java.util.List;

public class IndexTopTagsAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	/**
	 * Starts at 0, so the first tag is highlighted before any selection is made; an index outside
	 * the list highlights no row.
	 */
	private int selectedPosition = 0;

	public IndexTopTagsAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.match_league_round_item2, parent, false);
			holderView.textView = (TextView) convertView
					.findViewById(R.id.textview);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Both branches set a colour, so a recycled row never keeps a previous row's highlight.
		if (selectedPosition == position) {
			holderView.textView.setTextColor(mContext.getResources().getColor(
					R.color.red));

		} else {
			holderView.textView.setTextColor(mContext.getResources().getColor(
					R.color.black_co));
		}
		holderView.textView.setText(mList.get(position));
		return convertView;
	}

	class HolderView {
		TextView textView;
		ImageView imageView;
	}

}
