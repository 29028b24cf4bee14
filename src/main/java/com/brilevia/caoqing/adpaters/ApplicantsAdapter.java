/*
 * Shows contacts in create_people_list rows with a checkbox each, caching the row's views in a
 * ViewHolder kept as the row's tag. listCb belongs to the caller: it is read at bind time and
 * written on taps, so the caller can read the choices from it afterwards.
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

import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.ContactFans;

import java.util.HashMap;
import java.util.List;

/**
 * Lists ContactFans with a checkbox each. Checked states live in listCb under "boolean", index for
 * index with the contacts; a tap on the checkbox itself writes its new state there.
 */
public class ApplicantsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ContactFans> list;
    /**
     * Must hold one map per contact at the same index, each with a non-null Boolean under
     * "boolean"; a missing value makes the unboxing in getView throw NullPointerException.
     */
    private List<HashMap<String, Object>> listCb;

    public ApplicantsAdapter(Context context, List<ContactFans> list, List<HashMap<String, Object>> listCb) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.listCb = listCb;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Because of the instanceof check, a recycled view tagged with anything else is inflated
        // afresh instead of being cast.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.create_people_list, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.item);
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            holder.extratxt = (TextView) convertView.findViewById(R.id.textView1);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            holder.cb.setClickable(true);
            convertView.setTag(holder);
        }
        ContactFans contact = list.get(position);
        if (contact.getPhoto() != null) {
            ImageUtils.displayImage(contact.getPhoto(), holder.imageView);
        }
        holder.txtTitle.setText(contact.getName());
        holder.extratxt.setText(contact.getDesc());
        // The state is set before the listener is attached, and the listener reacts only to
        // clicks, so this programmatic setChecked never writes back into listCb.
        holder.cb.setChecked((Boolean) listCb.get(position).get("boolean"));
        // A new listener on each bind ties a recycled checkbox to its current position, not to the
        // position it was first built for.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listCb.get(position).put("boolean", holder.cb.isChecked());
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        TextView txtTitle;
        TextView extratxt;
        ImageView imageView;
        public CheckBox cb;
    }
}
