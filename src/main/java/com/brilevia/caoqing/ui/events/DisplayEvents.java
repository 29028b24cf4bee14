/*
 * Lists the events the user created and gives each row an action sheet for editing its tickets,
 * viewing ticket stats, deleting it or opening check-in. The launching screen passes six parallel
 * string arrays, which init copies into lists and hands to the adapter. A row click builds a fresh
 * sheet whose items read the clicked position from those lists. Editing tickets first fetches the
 * event's ticket data and then opens the ticket editor. A confirmed delete calls the server,
 * removes that index from all six lists and refreshes the adapter.
 */
package com.brilevia.caoqing.ui.events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.ManageEventItemAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.BuyTicket;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.DisplayTicketStats;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.create.CreateTicketInfoAct;
import com.brilevia.caoqing.ui.me.SignIn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

import zhangphil.iosdialog.widget.ActionSheetDialog;

/**
 * The activity itself is the row click listener, so each tap on the list goes to onItemClick with
 * the row position.
 */
public class DisplayEvents extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView eventList;
    /**
     * These six lists are parallel and indexed by row position: entry i of each belongs to the
     * same event. Every removal must hit all six at the same index, or rows would mix fields from
     * different events.
     */
    List<String> acids;
    List<String> dates;
    List<String> prices;
    List<String> covers;
    List<String> titles;
    List<String> currencies;
    ManageEventItemAdapter manageEventItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_events);
        init();
    }

    private void init() {
        eventList = findViewById(R.id.lv_events);
        // Arrays.asList returns a fixed-size view, so the copy into an ArrayList is what lets the
        // delete handler call remove. The launching intent must carry all six extras, because a
        // missing one gives a null array and Arrays.asList then throws.
        acids = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("acids")));
        dates = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("dates")));
        prices = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("prices")));
        covers = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("covers")));
        titles = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("titles")));
        currencies = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra("currencies")));
        initAppBar(getString(R.string.chumi), R.id.top_toolbar);
        // The adapter receives these same list objects, so removals made here are visible to it
        // even before setNewValues is called.
        manageEventItemAdapter = new ManageEventItemAdapter(this, acids, dates, prices, covers,
                titles, currencies);
        eventList.setAdapter(manageEventItemAdapter);
        eventList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new sheet is built on every click, and its items appear in the order they are added
        // below.
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
        // Only a price string exactly equal to "0" hides the ticket-change and stats items. For
        // example "0.00" still gets all four items, while "0" gets only delete and check-in.
        if (!prices.get(position).equals("0")) {
            // Ticket editing needs the current ticket data, so this item fetches it for the
            // clicked event id before opening the editor. On a non-success response or a failure
            // nothing happens.
            dialog.addSheetItem(getString(R.string.change_ticket), ActionSheetDialog.SheetItemColor.Black,
                    which -> API.get(getApplication()).getRetrofitService().getBuyticket(acids.get(position)). // get buy ticket.
                    enqueue(new Callback<BuyTicket>() {
                        @Override
                        public void onResponse(Response<BuyTicket> response) {
                            if (response.isSuccess()) {
                                BuyTicket buyTicket = response.body();
                                List<TicketInfo> listInfo = new ArrayList<>();
                                // The ticket data arrives as parallel arrays, and the name array
                                // sets the count. The price and quantity arrays must be at least
                                // as long as the names, or the indexing throws.
                                for (int i = 0; i < buyTicket.getName().length; ++i) {
                                    TicketInfo ticketInfo = new TicketInfo();
                                    ticketInfo.setName(buyTicket.getName()[i]);
                                    ticketInfo.setPrice(buyTicket.getPrice()[i]);
                                    ticketInfo.setQuantity(buyTicket.getQuantity()[i]);
                                    ticketInfo.setSeatSelection(buyTicket.getSeatSelection());
                                    // Seats are copied only when selection is the string "true"
                                    // and there is one seat entry per name. For example, 3 names
                                    // with 2 seat entries leaves every ticket without seats.
                                    if (buyTicket.getSeatSelection().equals("true")
                                            && buyTicket.getSeats().length ==
                                            buyTicket.getName().length)
                                        ticketInfo.setSeats(buyTicket.getSeats()[i]);
                                    listInfo.add(ticketInfo);
                                }
                                Intent intent = new Intent(getApplicationContext(),
                                        CreateTicketInfoAct.class);
                                // The list is sent as a Serializable extra, so TicketInfo must be
                                // serializable for the intent to carry it.
                                intent.putExtra("listInfo", (Serializable) listInfo);
                                // The update flag, together with the event id under "aid", makes
                                // the editor work on this existing event instead of a new one.
                                intent.putExtra("update", true);
                                intent.putExtra("aid", acids.get(position));
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    }));
            // Opens the statistics screen for this event, keyed by its id under "acid".
            dialog.addSheetItem(getString(R.string.ticket_stats), ActionSheetDialog.SheetItemColor.Black,
                    which -> {
                        Intent intent = new Intent(getApplicationContext(), DisplayTicketStats.class);
                        intent.putExtra("acid", acids.get(position));
                        startActivity(intent);
                    });
        }
        // Deleting takes two steps: this item only opens a confirmation dialog, and the server
        // call runs only when Confirm is pressed. Cancel closes the dialog and does nothing.
        dialog.addSheetItem(getString(R.string.delete), ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        new AlertDialog.Builder(DisplayEvents.this)
                                .setMessage(R.string.confirm_delete)
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        API.get(getApplication()).getRetrofitService().
                                                delActivityById(acids.get(position)).
                                                enqueue(new Callback<List<Message>>() {
                                                    @Override
                                                    public void onResponse(Response<List<Message>> response) {
                                                        // The position captured at click time is removed
                                                        // from all six lists, so the parallel indexing stays
                                                        // aligned. Failures are only logged and leave the
                                                        // list unchanged.
                                                        if (response.isSuccess()) {
                                                            showToast("delete success!");
                                                            acids.remove(position);
                                                            dates.remove(position);
                                                            prices.remove(position);
                                                            covers.remove(position);
                                                            titles.remove(position);
                                                            currencies.remove(position);
                                                            // The adapter is given the lists again and then told
                                                            // to redraw, so the deleted row disappears without
                                                            // reloading the screen.
                                                            manageEventItemAdapter.setNewValues(acids,
                                                                    dates, prices, covers, titles, currencies);
                                                            manageEventItemAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable t) {
                                                        Log.d("ss", t.toString());
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null).show();
                    }
                });
        // Opens check-in for this event, passing its id under "activity_id". This item is shown
        // for every event, whatever its price.
        dialog.addSheetItem(getString(R.string.check_in), ActionSheetDialog.SheetItemColor.Black,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(getApplication(), SignIn.class);
                        intent.putExtra("activity_id", acids.get(position));
                        startActivity(intent);
                    }
                });
        // The sheet is shown only after every item has been added.
        dialog.show();
    }
}
