/*
 * Binds credit history entries into rows of the item_account layout that AccountAdapter also uses.
 * Details, date and credits are written as the strings they arrive in.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.BankCost;

import java.util.List;

/**
 * Credit history rows: details, date and credits.
 */
public class BankCostAdapter extends BaseAdapter {

    private Context context;
    private List<BankCost> list;

    public BankCostAdapter(Context context, List<BankCost> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // list must not be null. The adapter keeps the caller's list itself, so edits show up
        // after notifyDataSetChanged.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
        }
        // Unlike AccountAdapter, this cuts no date at "T" and gives credits no sign, currency or
        // division by 100.
        BankCost bankCost = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(bankCost.getDetails());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(bankCost.getDate());
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText(bankCost.getCredits());
        return convertView;
    }
}
