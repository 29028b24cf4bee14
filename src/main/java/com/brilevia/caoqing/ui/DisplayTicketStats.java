/*
 * Loads ticket sale statistics for the event whose id arrives in the "acid" extra and lists them
 * through TicketSaleAdapter. A single request is made on creation; a non-empty result fills the
 * list, and an empty one shows the "no tickets sold" message instead.
 */
package com.brilevia.caoqing.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.TicketSaleAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.TicketSaleInfo;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * Displays ticket sale stats for an event
 */
public class DisplayTicketStats extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_ticket_stats);
        init();
    }

    private void init() {
        initAppBar(getString(R.string.ticket_stats), R.id.top_toolbar);
        String acid = getIntent().getStringExtra("acid");
        API.get(this).getRetrofitService().getEventSaleStats(acid).enqueue(new Callback<List<TicketSaleInfo>>() {
            @Override
            public void onResponse(Response<List<TicketSaleInfo>> response) {
                if (response.isSuccess()) {
                    ListView listView = (ListView) findViewById(R.id.lv_sale_stats);
                    List<TicketSaleInfo> list = response.body();
                    // An empty list leaves the ListView without an adapter and shows
                    // tv_no_ticket_sold in its place.
                    if (list.size() > 0) {
                        TicketSaleAdapter adapter = new TicketSaleAdapter(getApplicationContext(), list);
                        listView.setAdapter(adapter);
                    }
                    else {
                        findViewById(R.id.tv_no_ticket_sold).setVisibility(View.VISIBLE);
                    }
                }
            }

            // Network failures and unsuccessful responses leave the screen as it was laid out.
            @Override
            public void onFailure(Throwable t) {

            }
        });

    }
}
