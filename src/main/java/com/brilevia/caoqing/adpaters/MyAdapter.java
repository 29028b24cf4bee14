/*
 * Turns a list of strings into one match_league_round_item2 row each, with the string as the row's
 * only text.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.chumi.cq.www.R;

import java.util.List;

/**
 * The tags of a feed row, one text chip each.
 */
public class MyAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;

	public MyAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// mList must not be null; it is the caller's list, not a copy.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing recycled view is inflated; a reused one just gets new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.match_league_round_item2, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textview)).setText(mList.get(position));
		return convertView;
	}
}
