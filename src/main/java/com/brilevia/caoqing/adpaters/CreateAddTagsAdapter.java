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

/**
 * Plain list of tag strings, one text row each.
 */
public class CreateAddTagsAdapter extends BaseAdapter {
	private Context mContext;

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return mList.size();
	}

	private List<String> mList;

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	public CreateAddTagsAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HolderView {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// Any non-null recycled view is assumed to carry a HolderView tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.match_league_round_item1, parent, false);
			holderView.textView = (TextView) convertView
					.findViewById(R.id.textview);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		String dealInfo = mList.get(position);
		holderView.textView.setText(dealInfo);

		return convertView;
	}
}
