/*
 * Backs an editable list of ticket types, each row filling three input fields with a ticket's
 * name, price and quantity. Only the final row's add label is active. Tapping it calls add on the
 * hosting CreateTicketInfoAct, so the adapter must be built with that activity as its context. A
 * replacement list can be handed over with setNearbyInfoList.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.create.CreateTicketInfoAct;

import java.util.List;

public class CreateTicketInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<TicketInfo> nearbyInfoList;
    
    Activity bean;
    
    public CreateTicketInfoAdapter(Context context, List<TicketInfo> nearbyInfoList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.nearbyInfoList = nearbyInfoList;
    }

    /**
     * Swaps the backing list without notifying the view; the caller must call notifyDataSetChanged
     * for the rows to change.
     */
    public void setNearbyInfoList(List<TicketInfo> nearbyInfoList) {
        this.nearbyInfoList = nearbyInfoList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are built.
        if (null == nearbyInfoList)
            return 0;
        else
            return nearbyInfoList.size();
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
        ViewHolder holder;
        if (null != convertView && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.create_ticketinfo_list, parent, false);
            holder = new ViewHolder();
            holder.et1 = (EditText) convertView.findViewById(R.id.et_1);
            holder.et2 = (EditText) convertView.findViewById(R.id.et_2);
            holder.et3 = (EditText) convertView.findViewById(R.id.et_3);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
                        
            // The currency hint is the same for every row, so it is set once when the row is
            // inflated rather than on each bind.
            holder.et2.setHint(MyPreference.getInstance(context).getDefaultCurrency());
            convertView.setTag(holder);
        }
        
        // Each bind overwrites all three fields from the model, so text left in a recycled row is
        // replaced by the current ticket's values.
        holder.et1.setText(nearbyInfoList.get(position).getName());
        holder.et2.setText(nearbyInfoList.get(position).getPrice());
        holder.et3.setText(nearbyInfoList.get(position).getQuantity());
                   

        
        // only the last row can add another ticket
        if(position==nearbyInfoList.size()-1){
        	holder.tv1.setTextColor(context.getResources().getColor(R.color.black));
        	holder.tv1.setEnabled(true);
        	// The cast assumes the adapter was built with a CreateTicketInfoAct as context; any
        	// other context throws ClassCastException on the first tap.
        	holder.tv1.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    	    		((CreateTicketInfoAct)context).add();
    	    		
    			}
    		});
        }
        else{
        	// This branch is needed because rows are recycled: a row that was once last keeps its
        	// black colour and click listener. Turning it gray and calling setEnabled(false) is
        	// what stops that old listener from firing.
        	holder.tv1.setTextColor(context.getResources().getColor(R.color.gray));
        	holder.tv1.setEnabled(false);
        }
        
        return convertView;
    }
    
    public static class ViewHolder {
    	EditText et1,et2,et3;
    	TextView tv1;
    }


}
