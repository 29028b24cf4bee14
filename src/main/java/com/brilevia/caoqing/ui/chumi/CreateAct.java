/*
 * Shows the signed-in user's created events, fetched from the server, and offers per-event actions
 * from an action sheet: edit tickets, delete, check in and mark payers. getData fills
 * listActivity, builds the adapter and installs the tap handler, so every action depends on a
 * fetch having returned at least one entry. Deletion has two entry points, the sheet's confirm
 * dialog and the slide-delete callback onDelete. Both call delActivityById and, on success, drop
 * the entry from listActivity, remove the row from the list view and refresh the adapter. Row
 * positions, listActivity indexes and adapter rows are assumed to stay aligned throughout.
 */
package com.brilevia.caoqing.ui.chumi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.CreatedAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.BuyTicket;
import com.brilevia.caoqing.models.Created;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.create.CreateTicketInfoAct;
import com.brilevia.caoqing.ui.me.SignIn;
import com.brilevia.caoqing.ui.me.TicketRecordList;
import com.brilevia.caoqing.ui.view.DelSlideListView;
import com.brilevia.caoqing.ui.view.ListViewonSingleTapUpListenner;
import com.brilevia.caoqing.ui.view.OnDeleteListioner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

import zhangphil.iosdialog.widget.ActionSheetDialog;
import zhangphil.iosdialog.widget.ActionSheetDialog.OnSheetItemClickListener;

/**
 * Registers itself as both the delete listener and the single-tap listener of the sliding list, so
 * row gestures come back to onDelete and onSingleTapUp.
 */
public class CreateAct extends BaseActivity implements OnDeleteListioner, ListViewonSingleTapUpListenner {

    DelSlideListView mDelSlideListView;
    /**
     * Replaced wholesale by each successful fetch; a tapped row position indexes straight into it.
     */
    private List<Created> listActivity = new ArrayList<>();
    /**
     * Stays null until a fetch returns a non-empty list.
     */
    private CreatedAdapter adapter;
    /**
     * Holds the index passed to onDelete so the asynchronous response removes that same entry.
     */
    int delID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chumi_create);
        init();
    }

    // 初始化界面元素
    private void init() {
        initAppBar(getString(R.string.chumi_created), R.id.top_toolbar);

        mDelSlideListView = (DelSlideListView) findViewById(R.id.listv);
        mDelSlideListView.setDeleteListioner(this);
        mDelSlideListView.setSingleTapUpListenner(this);

        // When logged out nothing is fetched, so the list stays empty with no adapter and no tap
        // handler.
        if (MyPreference.getInstance(getApplication()).isLogin())
            getData();
    }

    public void getData() {
        // The loading dialog is hidden in both the success and the failure callback.
        showLoadingDialog();
        API.get(getApplication()).getRetrofitService().getMyAllCreatedActivities().enqueue(new Callback<List<Created>>() {
            @Override
            public void onResponse(Response<List<Created>> response) {
                hideLoadingDialog();
                if (response.isSuccess()) {
                    listActivity = response.body();
                    // An empty result only shows a toast; the adapter and click listener are left
                    // unset.
                    if (listActivity.size() > 0) {
                        adapter = new CreatedAdapter(CreateAct.this, listActivity);
                        // Delete buttons inside rows also route to onDelete.
                        adapter.setOnDeleteListioner(CreateAct.this);  //添加删除监听器
                        mDelSlideListView.setAdapter(adapter);

                        mDelSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                                // Sheet items are added in this order: change ticket (paid events
                                // only), delete, check in, then mark payers (mixed-payment events
                                // only). A free event without mixed payment therefore shows just
                                // two items.
                                ActionSheetDialog dialog = new ActionSheetDialog(CreateAct.this).builder();
                                // Price is compared as a string. Any value other than exactly "0",
                                // for example "10", adds the change-ticket item.
                                if (!listActivity.get(position).getPrice().equals("0")) {
                                    dialog.addSheetItem(getString(R.string.change_ticket), ActionSheetDialog.SheetItemColor.Black,
                                            new OnSheetItemClickListener() {
                                                @Override
                                                public void onClick(int which) {
                                                    // Fetches the event's current ticket setup by id so
                                                    // it can be rebuilt as a TicketInfo list for
                                                    // editing.
                                                    API.get(getApplication()).getRetrofitService()
                                                            .getBuyticket(listActivity.get(position).get_id()).enqueue(new Callback<BuyTicket>() {
                                                        @Override
                                                        public void onResponse(Response<BuyTicket> response) {
                                                            if (response.isSuccess()) {

                                                                BuyTicket buyTicket = response.body();
                                                                List<TicketInfo> infos = new ArrayList<TicketInfo>();
                                                                // The name, price and quantity arrays are read as
                                                                // parallel arrays, and the loop length comes from
                                                                // the names. Two names yield two TicketInfo built
                                                                // from index 0 and index 1 of each array.
                                                                for (int i = 0; i < buyTicket.getName().length; i++) {
                                                                    TicketInfo info = new TicketInfo();
                                                                    info.setName(buyTicket.getName()[i]);
                                                                    info.setPrice(buyTicket.getPrice()[i]);
                                                                    info.setQuantity(buyTicket.getQuantity()[i]);
                                                                    // The same seat-selection flag is copied onto every
                                                                    // ticket.
                                                                    info.setSeatSelection(buyTicket.getSeatSelection());
                                                                    // Per-ticket seats are set only when the flag is the
                                                                    // string "true" and the seats array matches the
                                                                    // names in length. With 3 names and 2 seat entries,
                                                                    // no ticket gets seats.
                                                                    if (buyTicket.getSeatSelection().equals("true")
                                                                            && buyTicket.getSeats().length == buyTicket.getName().length) {
                                                                        info.setSeats(buyTicket.getSeats()[i]);
                                                                    }
                                                                    infos.add(info);

                                                                }

                                                                Intent intent = new Intent(getApplicationContext(), CreateTicketInfoAct.class);
                                                                // mixpayment is sent here as the string "true" or
                                                                // "false". The check-in screen below receives it as
                                                                // a boolean, so each receiver must read the matching
                                                                // type.
                                                                intent.putExtra("listInfo", (Serializable) infos);
                                                                intent.putExtra("mixpayment", String.valueOf(listActivity.get(position).isMixPayment()));
                                                                // The update flag and the event id tell
                                                                // CreateTicketInfoAct to edit an existing event
                                                                // rather than create one.
                                                                intent.putExtra("update", true);
                                                                intent.putExtra("aid", listActivity.get(position).get_id());
                                                                startActivity(intent);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable t) {

                                                        }
                                                    });
                                                }
                                            });
                                }
                                dialog.addSheetItem(getString(R.string.delete), ActionSheetDialog.SheetItemColor.Black,
                                        new OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // Deletion needs confirmation; the cancel button has
                                                // no listener and only closes the dialog.
                                                new AlertDialog.Builder(CreateAct.this)
                                                        .setMessage(R.string.confirm_delete)
                                                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                API.get(getApplication()).getRetrofitService()
                                                                        .delActivityById(listActivity.get(position).get_id()).enqueue(new Callback<List<Message>>() {
                                                                    @Override
                                                                    public void onResponse(Response<List<Message>> response) {
                                                                        if (response.isSuccess()) {
                                                                            showToast("delete success!");
                                                                            // Local state changes only after the server reports
                                                                            // success. Data is removed first, then the list view
                                                                            // row, then the adapter gets the shortened list and
                                                                            // redraws.
                                                                            listActivity.remove(position); //删除成功，则删除资源列表中的资源信息
                                                                            mDelSlideListView.deleteItem();  //删除listview中的对应项
                                                                            adapter.setNearbyInfoList(listActivity);
                                                                            adapter.notifyDataSetChanged();  //整个listview刷新
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onFailure(Throwable t) {
                                                                        // On failure the list is left unchanged and the
                                                                        // error is only logged.
                                                                        Log.d("ss", t.toString());
                                                                    }
                                                                });
                                                            }
                                                        }).setNegativeButton(getString(R.string.cancel), null).show();


                                            }
                                        });

                                dialog.addSheetItem(getString(R.string.check_in), ActionSheetDialog.SheetItemColor.Black,
                                        new OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                Intent signIn = new Intent(getApplication(), SignIn.class);
                                                // Check-in receives the event id and the
                                                // mixed-payment flag as a boolean.
                                                signIn.putExtra("activity_id", listActivity.get(position).get_id());
                                                signIn.putExtra("mixpayment", listActivity.get(position).isMixPayment());
                                                startActivity(signIn);
                                            }
                                        });

                                // Marking payers is offered only for events that allow mixed
                                // payment.
                                if (listActivity.get(position).isMixPayment()) {
                                    dialog.addSheetItem(getString(R.string.mark_payers), ActionSheetDialog.SheetItemColor.Black,
                                            new OnSheetItemClickListener() {
                                                @Override
                                                public void onClick(int which) {

                                                    Intent recordList = new Intent(getApplication(), TicketRecordList.class);
                                                    recordList.putExtra("activity_id", listActivity.get(position).get_id());
                                                    startActivity(recordList);

                                                }
                                            });
                                }
                                // The dialog is shown only after all applicable items have been
                                // added.
                                dialog.show();

                            }
                        });
                    } else
                        showToast("No data!");

                }

            }

            @Override
            public void onFailure(Throwable t) {
                hideLoadingDialog();
                Log.d("ss", t.toString());
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled: it finishes the activity and returns true to
        // consume the event. Every other key goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /*
* 删除接口
* */
    @Override
    public void onDelete(int ind) {
        // Saved before the request starts because the callback reads delID, not the parameter.
        delID = ind;
        showLoadingDialog();
        // The event id is looked up at the given index, so the list must already be loaded.
        API.get(this).getRetrofitService().delActivityById(listActivity.get(delID).get_id()).enqueue(new Callback<List<Message>>() {
            @Override
            public void onResponse(Response<List<Message>> response) {
                hideLoadingDialog();
                if (response.isSuccess()) {
                    showToast("delete success!");
                    listActivity.remove(delID); //删除成功，则删除资源列表中的资源信息
                    mDelSlideListView.deleteItem();  //删除listview中的对应项
                    adapter.setNearbyInfoList(listActivity);
                    adapter.notifyDataSetChanged();  //整个listview刷新
                }

            }

            @Override
            public void onFailure(Throwable t) {
                hideLoadingDialog();
                Log.d("ss", t.toString());
            }
        });

    }

    @Override
    public boolean isCandelete(int position) {
        return true;
    }

    /**
     * Tap-up and back gestures from the list need no action here.
     */
    @Override
    public void onSingleTapUp() {

    }

    @Override
    public void onBack() {

    }
}
