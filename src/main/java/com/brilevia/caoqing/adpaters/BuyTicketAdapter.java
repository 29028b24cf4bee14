package com.brilevia.caoqing.adpaters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.nearby.BuyTicketPayAct;
import com.brilevia.caoqing.ui.nearby.BuyTicketSelectSeatAct;

import java.util.List;

/**
 * Lists the ticket types of one activity. Each row shows name and price, shows the remaining
 * quantity only when fewer than ten are left, and has a quantity picker and a buy button.
 */
public class BuyTicketAdapter extends BaseAdapter {

	private List<TicketInfo> nearbyInfoList;
	private LayoutInflater inflater;
	private Context context;
	private EditText mPromoCode;
	Activity bean;
	/**
	 * bean is the activity the tickets belong to and goes out with every purchase. mPromoCode is
	 * read only when buy is tapped, so whatever code is typed at that moment applies.
	 */
	public BuyTicketAdapter(Context context, List<TicketInfo> nearbyInfoList, Activity bean, EditText mPromoCode) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.bean = bean;
		this.nearbyInfoList = nearbyInfoList;
		this.mPromoCode = mPromoCode;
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
		final ViewHolder tag;
		// A recycled row is reused only when it carries this adapter's holder; otherwise a fresh
		// row is inflated.
		if (convertView == null || (!(convertView.getTag() instanceof ViewHolder))) {
			convertView = this.inflater.inflate(R.layout.nearby_buyticket_list,
					parent, false);
			tag = new ViewHolder();
			tag.llQty = (LinearLayout) convertView.findViewById(R.id.qty);
			tag.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
			tag.tvBuy = (TextView) convertView.findViewById(R.id.tv_buy);
			tag.tvQty = (TextView) convertView.findViewById(R.id.qty_text);

			convertView.setTag(tag);
		} else {
			tag = (ViewHolder) convertView.getTag();
		}
		final TicketInfo nearbyInfo = this.nearbyInfoList.get(position);
		// A missing or negative quantity counts as zero, which means sold out.
		int qty = (nearbyInfo.getQuantity() == null || Integer
				.valueOf(nearbyInfo.getQuantity()) < 0) ? 0 : Integer
				.valueOf(nearbyInfo.getQuantity());
		String price = (nearbyInfo.getPrice()==null)?"0":nearbyInfo.getPrice(); 
		String sNearbyType = context.getString(R.string.ticket_name)+" " + nearbyInfo.getName() + "\n"
				+ context.getString(R.string.ticket_price)
				+ " "
				+ nearbyInfo.getDefault_currency()
				+ " "
				+ price
				+"\n"
				+ ((qty < 10) ? context
						.getString(R.string.ticket_quantity)+" " + qty : "");
		tag.tvInfo.setText(sNearbyType);
		// Sold-out rows get a gray buy button and quantity "0", and lose the click listeners a
		// recycled row may carry.
		if (qty<=0){
			tag.tvBuy.setTextColor(ContextCompat.getColor(context,R.color.gray));
			tag.tvQty.setText("0");
			tag.llQty.setOnClickListener(null);
			tag.tvBuy.setOnClickListener(null);
		}else{
			tag.tvBuy.setTextColor(ContextCompat.getColor(context,R.color.black));
			tag.tvQty.setText("1");
			// at most five tickets can be picked at once
			final String[] items = new String[(qty>=5?5:qty)]; 
			// Fills the choices with "1" to "N". For example, qty 3 gives {"1","2","3"} and qty 8
			// gives five entries.
			int n=0;
			while (n<items.length){
				items[n]=String.valueOf((n++)+1);
			}
			
			tag.llQty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
					// The current quantity text minus one picks the preselected entry, so "1"
					// selects index 0. Choosing index which writes which+1 back.
					builder.setSingleChoiceItems(items,Integer.valueOf(tag.tvQty.getText().toString())-1,new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog,int which) {
					    	tag.tvQty.setText(String.valueOf(which+1));
		                    dialog.dismiss();
		                }
		            });
	                   AlertDialog dialog = builder.create();
	                   dialog.show();
				}
			});
			tag.tvBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					// Tickets with seat selection go to the seat picker first; others go straight
					// to payment. Both get the same extras.
					if (nearbyInfo.getSeatSelection().equals("true")){
						intent = new Intent(BuyTicketAdapter.this.context,BuyTicketSelectSeatAct.class);
					}else{
						intent = new Intent(BuyTicketAdapter.this.context,BuyTicketPayAct.class);
					}
	                intent.putExtra("bean", nearbyInfo);
	                intent.putExtra("bean1", bean);
	                intent.putExtra("qty",Integer.valueOf(tag.tvQty.getText().toString()));
	                intent.putExtra("sectionTicket",String.valueOf(position));
	                intent.putExtra("promo",getDiscount(mPromoCode.getText().toString(),nearbyInfo.getPromoteCode(),nearbyInfo.getPromoteDiscount()));
	                BuyTicketAdapter.this.context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Returns the discount at the same index as the first code exactly equal to the entered text,
	 * comparing case-sensitively. Returns "0" when nothing matches or the code array is empty.
	 */
	private String getDiscount(String promostr,String[] promaCode,String[] proma){
	     if (promaCode.length>0){
	    	 for (int i=0 ; i<promaCode.length;i++){
	    		 if (promostr.equals(promaCode[i])){
	    			 return proma[i];
	    		 }
	    	 }
	     }
	     return "0";
	}
	
	public static class ViewHolder {
		LinearLayout llQty;
		TextView tvInfo;
		TextView tvBuy;
		TextView tvQty;
	}
}
