/*
 * Feeds account entries into a list view, one item_account row each, rebuilding the row's content
 * on every bind and reusing only the recycled view. The balance flag is fixed at construction. It
 * decides the sign of the amount and whether the other party's username follows the date.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.AccountActivity;

import java.util.List;

/**
 * Account rows. With balance the rows are sales to others (who paid, amount in), otherwise the
 * user's own purchases (amount out). Amounts come in hundredths.
 */
public class AccountAdapter extends BaseAdapter {

    private Context context;
    private List<AccountActivity> list;
    /**
     * True gives "+" and adds the username after the date; false gives "-" and the date alone.
     */
    private boolean balance;

    public AccountAdapter(Context context, List<AccountActivity> list, boolean balance) {
        this.context = context;
        this.list = list;
        this.balance = balance;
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
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
        }
        // amount_due must be an integer string and default_currency must not be null: "1250" with
        // "usd" reads "+USD 12.5". A non-number makes Integer.valueOf throw NumberFormatException.
        AccountActivity account = list.get(position);
        // dates are shown without the time part
        String date = account.getDate() == null ? "" : account.getDate().split("T")[0];
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(account.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(balance ? date + " " + account.getUsername() : date);
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText((balance ? "+" : "-")
                + account.getDefault_currency().toUpperCase() + " " + Integer.valueOf(account.getAmount_due()) / 100.0);
        return convertView;
    }
}
