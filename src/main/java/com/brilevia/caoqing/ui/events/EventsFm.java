/*
 * Shows the user's event tickets as a list of tappable rows and refreshes them every time the
 * fragment resumes. The view is inflated once per instance and then reused. Each refresh clears
 * and rebuilds the rows, and a "no tickets" label takes the list's place when the server returns
 * none. Tapping a row opens the account-activities screen for that event.
 */
package com.brilevia.caoqing.ui.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.Created;
import com.brilevia.caoqing.models.EventHistory;
import com.brilevia.caoqing.ui.me.DisplayAccountActivities;

import retrofit.Callback;

public class EventsFm extends Fragment {

    /**
     * Shared single instance; recreateInstance replaces it so the next caller gets a fragment
     * without a cached view.
     */
    private static EventsFm instance = new EventsFm();

    View mRootView;
    private Context mContext;
    TextView mNoTickets;
    LinearLayout mMytickets;

    public static EventsFm getInstance() {
        return instance;
    }

    public static void recreateInstance() {
        instance = new EventsFm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        // A cached view is detached from its old parent so it can be returned again; inflation and
        // view lookup happen only on first creation.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            this.mRootView = inflater.inflate(R.layout.fragment_events, container, false);
            initView(mRootView);
        }

        return this.mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is fetched on every resume rather than once, so tickets added elsewhere appear when
        // the user comes back.
        getData();
    }

    private void initView(View view) {

        mNoTickets = view.findViewById(R.id.tv_no_tickets);
        mMytickets = view.findViewById(R.id.ll_my_tickets);

    }

    private void getData() {
        API.get(mContext).getRetrofitService().getEventHistory().enqueue(new Callback<EventHistory>() {
            @Override
            public void onResponse(retrofit.Response<EventHistory> response) {
                if (response.isSuccess()) {
                    // An empty array hides the list and shows the placeholder; a non-empty one
                    // does the reverse and rebuilds the rows.
                    if (response.body().getTickets().length == 0) {
                        mMytickets.setVisibility(View.GONE);
                    } else {
                        mMytickets.setVisibility(View.VISIBLE);
                        mNoTickets.setVisibility(View.GONE);
                        populateTicketList(mMytickets, response.body().getTickets());
                    }
                    if (response.body().getTickets().length == 0) {
                        mNoTickets.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d("_DEBUG_", "FILE EventsFm: " + t.getLocalizedMessage());

            }
        });
    }

    private void populateTicketList(LinearLayout layout, Created[] events) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Old rows are cleared first so repeated refreshes on resume do not stack duplicate rows.
        layout.removeAllViews();

        for (final Created event : events) {
            View view = inflater.inflate(R.layout.event_item, null);
            ImageView ivEventIcon = view.findViewById(R.id.iv_event_icon);
            TextView tvEventTitle = view.findViewById(R.id.tv_event_title);
            TextView tvEventPrice = view.findViewById(R.id.tv_event_price);
            TextView tvEventDate = view.findViewById(R.id.tv_event_date);

            ImageUtils.displaySimpleImage(event.getCover(), ivEventIcon);
            tvEventTitle.setText(event.getTitle());
            // A price of exactly "0" shows the free label; any other price shows the currency
            // followed by the raw price text.
            String price = mContext.getString(R.string.invoice_amount) + " " + (event.getPrice().equals("0") ? mContext.getString(R.string.chumi_event_free) : (event.getDefault_currency() + " " + event.getPrice()));
            tvEventPrice.setText(price);
            // Only the date part before the 'T' of the deadline timestamp is shown.
            tvEventDate.setText(event.getDeadTime().split("T")[0]);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DisplayAccountActivities.class);
                    // The event id is passed under the "aid" key for the screen that opens.
                    intent.putExtra("aid", event.get_id());
                    startActivity(intent);
                }
            });

            layout.addView(view);

        }


    }


}
