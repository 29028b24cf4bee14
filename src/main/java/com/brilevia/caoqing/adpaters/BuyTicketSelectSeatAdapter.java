package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.nearby.BuyTicketSelectSeatAct;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of seats for one ticket type. Each entry of getSeats() is one seat, labelled from 1.
 */
public class BuyTicketSelectSeatAdapter extends BaseAdapter {

	private String[] nearbyInfoList;
	private LayoutInflater inflater;
	private Context context;
	TicketInfo buyTicket;
	private int qty;
	private List<String> seatsPicked;

	/**
	 * qty caps how many seats can be picked. The picked list starts empty for each adapter.
	 */
	public BuyTicketSelectSeatAdapter(Context context,int qty, TicketInfo buyTicket) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.qty = qty;
		this.nearbyInfoList = buyTicket.getSeats();
		this.buyTicket = buyTicket;
		seatsPicked = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return nearbyInfoList == null ? 0 : nearbyInfoList.length;
	}

	@Override
	public Object getItem(int position) {
		return nearbyInfoList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder tag;
		if (convertView == null || (!(convertView.getTag() instanceof ViewHolder))) {
			convertView = this.inflater.inflate(R.layout.nearby_buyticket_selectseat_list,
					parent, false);
			tag = new ViewHolder();
			tag.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);

			convertView.setTag(tag);
		} else {
			tag = (ViewHolder) convertView.getTag();
		}
		final String nearbyInfo = this.nearbyInfoList[position];

		tag.tvInfo.setText((position+1)+"");
		// "1" marks a seat that is already taken
        if (nearbyInfo.equals("1")){
			tag.tvInfo.setTextColor(context.getResources().getColor(R.color.red));
        }else{
			tag.tvInfo.setTextColor(context.getResources().getColor(R.color.black));
        }
		tag.tvInfo.setBackgroundColor(ContextCompat.getColor(context,seatsPicked.contains(String.valueOf(position))?R.color.button_color:R.color.white));
		tag.tvInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires context to be a BuyTicketSelectSeatAct.
				if (nearbyInfo.equals("1")) {
					((BuyTicketSelectSeatAct)context).showToast(context.getString(R.string.seat_taken));
				}else{
					// Picked seats are stored as zero-based positions in string form. Tapping a
					// picked seat again removes it and resets its background to white.
					if (seatsPicked.contains(String.valueOf(position))){
						tag.tvInfo.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
						seatsPicked.remove(String.valueOf(position));
					}else{
						// Once qty seats are picked, taps on other free seats do nothing until one
						// is deselected.
						if (seatsPicked.size() < qty ){
							tag.tvInfo.setBackgroundColor(ContextCompat.getColor(context,R.color.button_color));
							seatsPicked.add(String.valueOf(position));
						}
					}
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		TextView tvInfo;
	}

	/**
	 * Returns the live list, not a copy. Entries are zero-based positions as strings, not the
	 * labels shown.
	 */
	public List<String> getSeatsPicked(){
		return seatsPicked;
	}
}
