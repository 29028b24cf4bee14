/*
 * Lists ticket sales with one row per TicketSaleInfo plus one last row for the total amount sold.
 * Each call inflates a fresh row. Before inflating, the context's locale may be switched to
 * Chinese from the app preference, so the string resources read below come out in that language.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.TicketSaleInfo;

import java.util.List;
import java.util.Locale;

public class TicketSaleAdapter extends BaseAdapter {
    Context mContext;
    List<TicketSaleInfo> mTicketSaleInfos;

    public TicketSaleAdapter(Context context, List<TicketSaleInfo> ticketSaleInfos) {
        mContext = context;
        mTicketSaleInfos = ticketSaleInfos;
    }

    @Override
    public int getCount() {
        // The extra row is the total line; an empty list still shows one row, with a total of 0.0
        // and no currency.
        return mTicketSaleInfos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The total row has no backing item, so it returns null.
        return position < mTicketSaleInfos.size() ? mTicketSaleInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Locale defaultLang = mContext.getResources().getConfiguration().locale;
        // When the Chinese preference is 1 and the current locale isn't Locale.CHINA, the locale
        // is switched before the strings are read for this row.
        if (MyPreference.getInstance(mContext).getLanguageChinese() == 1
                && defaultLang != Locale.CHINA) {
            ChumiUtils.setLocale(mContext, Locale.CHINA);
        }
        // convertView is not used, so every call inflates a new row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ticket_sale_info, parent, false);
        if (position < mTicketSaleInfos.size()) {
            // amount_due is a whole-number string in hundredths and is divided by 100.0 for
            // display. For example, "1250" with currency "$" shows $12.5; a non-numeric amount
            // makes Integer.valueOf throw.
            TicketSaleInfo tsi = mTicketSaleInfos.get(position);
            ((TextView)view.findViewById(R.id.tv_title)).setText(mContext
                    .getString(R.string.ticket_name) + " " + tsi.get_id());
            ((TextView)view.findViewById(R.id.tv_price)).setText(mContext
                    .getString(R.string.ticket_price)
                    + " "
                    + tsi.getDefault_currency()
                    + Integer.valueOf(tsi.getAmount_due()).intValue()
                    / 100.0);
            ((TextView)view.findViewById(R.id.tv_quantity)).setText(mContext
                    .getString(R.string.ticket_sale) + " " + tsi.getRecommendCount());
        } else {
            // 最后一行显示总销售额
            view.findViewById(R.id.tv_price).setVisibility(View.GONE);
            view.findViewById(R.id.tv_quantity).setVisibility(View.GONE);
            TextView totalView = (TextView)view.findViewById(R.id.tv_title);
            int total = 0;
            for (int i = 0; i < mTicketSaleInfos.size(); i++) {
                // Each ticket adds amount_due times its sold count. For example, 1250 × 3 + 500 ×
                // 2 = 4750, shown as 47.5.
                total += Integer.valueOf(mTicketSaleInfos.get(i).getAmount_due())
                        * Integer.valueOf(mTicketSaleInfos.get(i).getRecommendCount());
            }
            // The total takes the first ticket's currency and assumes every ticket uses it; an
            // empty list shows no currency.
            String currency = mTicketSaleInfos.isEmpty() ? "" : mTicketSaleInfos.get(0).getDefault_currency();
            totalView.setText(mContext.getString(R.string.total_amount_sold) + " "
                    + currency + total / 100.0);
            // The total row is greyed and shows only its title line, with price and quantity
            // hidden.
            totalView.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        }
        return view;
    }

}
