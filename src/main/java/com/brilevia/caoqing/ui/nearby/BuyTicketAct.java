/*
 * Loads the event's ticket data from the server once, on create, and turns it into one TicketInfo
 * per ticket type for BuyTicketAdapter. The reply holds per-type values as parallel arrays and
 * event-wide values once. Each TicketInfo gets its own name, price, quantity and seats, plus the
 * event-wide values and the event's default currency. The built list goes to the adapter together
 * with the event and the promo field.
 */
package com.brilevia.caoqing.ui.nearby;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.BuyTicketAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.BuyTicket;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * Lists the ticket types of the event in "bean"; a row's buy button leads on to seat selection or
 * payment, with the promo code typed here.
 */
public class BuyTicketAct extends BaseActivity {
    Activity bean;
    ListView lv;
    EditText etPromo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_buyticket);
        // The event must be passed in, since its title names the app bar and its id selects the
        // tickets.
        bean = (Activity) getIntent().getSerializableExtra("bean");
        initAppBar(bean.getTitle(), R.id.top_toolbar);
        lv = (ListView) findViewById(R.id.list_view);
        etPromo = (EditText) findViewById(R.id.et_promo);
        getTickets();
    }

    private void getTickets() {
        showLoadingDialog();
        API.get(this).getRetrofitService().getBuyticket(bean.get_id()).enqueue(new Callback<BuyTicket>() {
            @Override
            public void onResponse(Response<BuyTicket> response) {
                hideLoadingDialog();
                // A non-2xx reply shows its HTTP code and leaves the list without an adapter.
                if (!response.isSuccess()) {
                    showToast("ErrorCode:" + response.raw().code());
                    return;
                }
                BuyTicket buyTicket = response.body();
                // The length of the name array sets the count, so the price and quantity arrays
                // must have at least as many entries.
                List<TicketInfo> list = new ArrayList<>();
                // name, price and quantity are parallel arrays; the event-wide values go to every
                // ticket type.
                for (int i = 0; i < buyTicket.getName().length; i++) {
                    TicketInfo info = new TicketInfo();
                    info.setName(buyTicket.getName()[i]);
                    info.setPrice(buyTicket.getPrice()[i]);
                    info.setQuantity(buyTicket.getQuantity()[i]);
                    info.setSeatSelection(buyTicket.getSeatSelection());
                    // Seats are copied only when there is one entry per ticket type. Otherwise
                    // each ticket's seats stay unset; for example, three names with two seat
                    // entries leave all three unset.
                    if (buyTicket.getSeats() != null && buyTicket.getSeats().length == buyTicket.getName().length) {
                        info.setSeats(buyTicket.getSeats()[i]);
                    }
                    info.setDefault_currency(bean.getDefault_currency());
                    info.setPromoteCode(buyTicket.getPromoteCode());
                    info.setPromoteDiscount(buyTicket.getPromoteDiscount());
                    info.setNumberPerRow(buyTicket.getNumberPerRow());
                    info.setStartCol(buyTicket.getStartCol());
                    info.setStartRow(buyTicket.getStartRow());
                    info.setTicketPicture(buyTicket.getTicketPicture());
                    info.setExtrafeecollect(buyTicket.getExtrafeecollect());
                    info.setExtrafeecollectTitle(buyTicket.getExtrafeecollectTitle());
                    info.setTaxNeeded(buyTicket.getTaxNeeded());
                    info.setFeePercentage(buyTicket.getFeePercentage());
                    list.add(info);
                }
                // The adapter is created only after the data arrives, so the list stays blank
                // while loading.
                lv.setAdapter(new BuyTicketAdapter(BuyTicketAct.this, list, bean, etPromo));
            }

            @Override
            public void onFailure(Throwable t) {
                hideLoadingDialog();
                // Reached when no HTTP reply was obtained; the throwable's text is shown.
                showToast(t.toString());
            }
        });
    }
}
