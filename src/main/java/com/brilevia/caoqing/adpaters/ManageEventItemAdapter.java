/*
 * Shows event rows built from six parallel string lists read at the same position: id, date,
 * price, cover, title and currency. getCount follows the id list, so every other list must hold at
 * least as many entries. setNewValues swaps all six references without notifying the list, so the
 * caller has to trigger the redraw. Each bind inflates a new event_item row and fills it from the
 * lists.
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

import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.ImageUtils;

import java.util.List;

public class ManageEventItemAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Each list is indexed by row position, and mAcids alone decides the row count.
	 */
	List<String> mAcids;
	List<String> mDates;
	List<String> mPrices;
	List<String> mCovers;
	List<String> mTitles;
	List<String> mCurrencies;

	public ManageEventItemAdapter(Context context, List<String> acids,
			List<String> dates, List<String> prices, List<String> covers,
			List<String> titles, List<String> currencies) {
		mContext = context;
		mAcids = acids;
		mDates = dates;
		mPrices = prices;
		mCovers = covers;
		mTitles = titles;
		mCurrencies = currencies;
	}

	public void setNewValues(List<String> acids, List<String> dates,
			List<String> prices, List<String> covers, List<String> titles,
			List<String> currencies) {
		mAcids = acids;
		mDates = dates;
		mPrices = prices;
		mCovers = covers;
		mTitles = titles;
		mCurrencies = currencies;
	}

	@Override
	public int getCount() {
		return mAcids.size();
	}

	@Override
	public Object getItem(int position) {
		return mAcids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The passed convertView is not reused, and a new row is inflated on every call, so no
		// view holder is involved.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.event_item, parent, false);
		TextView tvDate = (TextView) convertView
				.findViewById(R.id.tv_event_date);
		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.tv_event_title);
		TextView tvPrice = (TextView) convertView
				.findViewById(R.id.tv_event_price);
		ImageView ivIcon = (ImageView) convertView
				.findViewById(R.id.iv_event_icon);
		ImageUtils.displaySimpleImage(mCovers.get(position), ivIcon);

		tvDate.setText(ChumiUtils.getDate(mDates.get(position)));
		tvTitle.setText(mTitles.get(position));
		StringBuilder strBuilder = new StringBuilder();
		String price = mPrices.get(position);
		// Only the literal "0" prints "Free"; any other price gives the label, a space, then the
		// currency and price, for example "USD 12". So "0.00" is shown as priced, and a null price
		// throws on equals.
		strBuilder
				.append(mContext.getString(R.string.price))
				.append(" ")
				.append(price.equals("0") ? "Free" : mCurrencies.get(position)
						+ " " + price);
		tvPrice.setText(strBuilder.toString());

		return convertView;
	}

}
