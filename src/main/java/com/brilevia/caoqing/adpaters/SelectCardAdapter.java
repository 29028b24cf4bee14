/*
 * Lists payment cards as rows of brand and last four digits with a checkbox. The checkbox mirrors
 * a selection flag kept in each card's name field. The adapter only reads that flag, so changing
 * the selection means updating the cards and notifying the adapter.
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
import com.stripe.android.model.Card;

import java.util.HashMap;
import java.util.List;

public class SelectCardAdapter extends BaseAdapter {
    ImageLoader imageLoader;
	DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;
	private List<Card> nearbyInfoList;
	private List<HashMap<String,Object>> list;

	/**
	 * Both lists are stored by reference; getView reads only the card list.
	 */
	public SelectCardAdapter(Context context, List<Card> items,List<HashMap<String,Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = items;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null card list counts as empty, but getItem and getView index it directly.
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
		// Views without a ViewHolder tag are inflated anew, so only rows built here are reused.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(
					R.layout.nearby_buy_selectcard_list, parent, false);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.item);
			holder.cb=(CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		}
		final Card nearbyInfo = nearbyInfoList.get(position);
		// A card with brand "X" and last4 "1234" shows as "X Ending In 1234".
		holder.txtTitle.setText(nearbyInfo.getBrand()+" Ending In "+nearbyInfo.getLast4());
		
		// The card's name field carries the selection flag ("1" = selected)
		if("1".equals(nearbyInfo.getName())){
			// Both branches set the checkbox, so recycled rows never keep the old state.
			holder.cb.setChecked(true);
		}else{
			holder.cb.setChecked(false);
		}
		return convertView;
	}

	/**
	 * Only txtTitle and cb are bound by getView; cb is public so other code can reach the row's
	 * checkbox.
	 */
	public   class ViewHolder {
		TextView txtTitle, timetxt, extratxt;
		ImageView imageView;
		public CheckBox cb;
	}
}
