/*
 * Edits a list of ticket types (name, price, quantity) shown in a ListView whose rows hold
 * EditTexts. It also edits the mixed-payment, seat-selection and tax settings and a seat picture.
 * The list arrives through the "listInfo" extra, or starts empty, and grows from blank rows or the
 * add screen's result. Before every redraw or read, readRows copies the typed text back into the
 * list items. Done validates every ticket, then either returns everything to the caller as an
 * activity result or, in update mode, sends the tickets to the server and finishes only on
 * success.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.CreateTicketInfoAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.AddActivityUtils;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.squareup.okhttp.ResponseBody;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;

/**
 * Ticket editor. For a new event the tickets and settings go back to the caller as the result;
 * with "update" the tickets of event "aid" are saved through updateTickets.
 */
public class CreateTicketInfoAct extends BaseActivity {
    /**
     * These request codes tell the add-ticket result apart from the picked seat image in
     * onActivityResult.
     */
    private static final int ADD_REQUEST = 1;
    private static final int PHOTOS_REQUEST = 2;
    ListView lv;
    CreateTicketInfoAdapter adapter;
    List<TicketInfo> list;
    Switch swMix, swSelection;
    EditText etTax;
    /**
     * Path of a cached image file; it is sent to the add screen, may come back changed, and is
     * returned with the result.
     */
    String seatPicturePath;
    boolean update;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_ticket_info);
        initAppBar(getString(R.string.tickets), R.id.top_toolbar);
        update = getIntent().getBooleanExtra("update", false);
        // The extra is cast without a check to a list of TicketInfo. The adapter shows this same
        // list object, so changes to it appear after notifyDataSetChanged.
        list = (List<TicketInfo>) getIntent().getSerializableExtra("listInfo");
        if (list == null) {
            list = new ArrayList<>();
        }
        seatPicturePath = getIntent().getStringExtra("seatPicturePath");
        swMix = (Switch) findViewById(R.id.sw_mixpayment);
        swSelection = (Switch) findViewById(R.id.sw_selection);
        etTax = (EditText) findViewById(R.id.et_tax);
        // These settings arrive as the strings "true"/"false", the same form done() returns them
        // in, so a round trip through this screen keeps them; a missing extra means unchecked.
        swMix.setChecked("true".equals(getIntent().getStringExtra("mixpayment")));
        swSelection.setChecked("true".equals(getIntent().getStringExtra("selection")));
        // A missing tax extra sets null, which shows as an empty field.
        etTax.setText(getIntent().getStringExtra("tax"));
        // The settings belong to a new event only; an update changes the tickets alone.
        if (update) {
            findViewById(R.id.ll_settings).setVisibility(View.GONE);
        }
        lv = (ListView) findViewById(R.id.list_view);
        adapter = new CreateTicketInfoAdapter(this, list);
        lv.setAdapter(adapter);

        findViewById(R.id.tv_add_ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CreateTicketInfoAddAct.class);
                intent.putExtra("seatPicturePath", seatPicturePath);
                startActivityForResult(intent, ADD_REQUEST);
            }
        });
        findViewById(R.id.tv_seat_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTOS_REQUEST);
            }
        });
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    /**
     * Appends a blank ticket row (name and price empty, quantity "1").
     */
    public void add() {
        readRows();
        TicketInfo bean = new TicketInfo();
        bean.setName("");
        bean.setPrice("");
        bean.setQuantity("1");
        list.add(bean);
        // The adapter is handed the same list again and told to redraw, so the new blank row
        // appears at the end.
        adapter.setNearbyInfoList(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The rows edit their fields in place, so the typed values are copied back into the list
     * before it is redrawn or read.
     */
    private void readRows() {
        // Only the row views currently attached are read, with child i belonging to list item
        // firstVisible + i. For example, with item 3 at the top, child 0 updates item 3 and child
        // 2 updates item 5.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            TicketInfo info = list.get(lv.getFirstVisiblePosition() + i);
            info.setName(((EditText) row.findViewById(R.id.et_1)).getText().toString().trim());
            info.setPrice(((EditText) row.findViewById(R.id.et_2)).getText().toString().trim());
            info.setQuantity(((EditText) row.findViewById(R.id.et_3)).getText().toString().trim());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add screen or picker returns here with nothing changed.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ADD_REQUEST) {
            // Saving the rows before appending keeps the edits made before the add screen was
            // opened.
            readRows();
            // The add screen returns the new ticket as "bean", along with a seat picture path that
            // replaces the current one.
            list.add((TicketInfo) data.getSerializableExtra("bean"));
            seatPicturePath = data.getStringExtra("seatPicturePath");
            adapter.setNearbyInfoList(list);
            adapter.notifyDataSetChanged();
        } else if (requestCode == PHOTOS_REQUEST && data.getData() != null) {
            try {
                // The image is decoded whole into memory and then written to the app cache. Only a
                // FileNotFoundException from opening the URI is handled.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                // CreateSendToTypeAct reads the seat picture back from a file path.
                seatPicturePath = AddActivityUtils.writeBitmapToCache(this, bitmap).getPath();
                ((ImageView) findViewById(R.id.iv_seat)).setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void done() {
        // Tickets are checked in list order, and the first problem stops with its message. The
        // order is missing name, then missing or non-numeric price, then missing quantity; an
        // empty list passes.
        readRows();
        for (TicketInfo info : list) {
            if (info.getName() == null || info.getName().isEmpty()) {
                showToast(getString(R.string.pleaseEnterName));
                return;
            }
            if (info.getPrice() == null || info.getPrice().isEmpty()) {
                showToast(getString(R.string.pleaseEnterPrice));
                return;
            }
            try {
                // The parse only tests the format: "12.5" passes, while "12,5" or "free" fails.
                Double.parseDouble(info.getPrice());
            } catch (NumberFormatException e) {
                showToast(getString(R.string.pleaseEnterPrice));
                return;
            }
            // The quantity is checked only for being present.
            if (info.getQuantity() == null || info.getQuantity().isEmpty()) {
                showToast(getString(R.string.enterQuantity));
                return;
            }
        }
        // Update mode skips the tax check and the result intent, since its settings are hidden.
        if (update) {
            updateTickets();
            return;
        }
        // The tax is sent as a number too (CreateSendToTypeAct divides it by 100).
        try {
            // An empty tax is accepted and returned as "".
            if (!etTax.getText().toString().isEmpty()) Double.parseDouble(etTax.getText().toString());
        } catch (NumberFormatException e) {
            showToast(getString(R.string.ticket_tax));
            return;
        }
        Intent data = new Intent();
        // The list goes back in Serializable form, and the switch states go back as "true"/"false"
        // strings, the form onCreate reads.
        data.putExtra("list", (Serializable) list);
        data.putExtra("mixpayment", String.valueOf(swMix.isChecked()));
        data.putExtra("selection", String.valueOf(swSelection.isChecked()));
        data.putExtra("seatPicturePath", seatPicturePath);
        data.putExtra("tax", etTax.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Names, prices and quantities each go as one ",,"-joined string, as the event upload sends
     * them.
     */
    private void updateTickets() {
        String name = "", price = "", quantity = "";
        for (int i = 0; i < list.size(); i++) {
            // The separator goes before every entry but the first. Tickets (A, 10, 5) and (B, 20,
            // 3) give name "A,,B", price "10,,20" and quantity "5,,3"; an empty list sends three
            // empty strings.
            String sep = i == 0 ? "" : ",,";
            name += sep + list.get(i).getName();
            price += sep + list.get(i).getPrice();
            quantity += sep + list.get(i).getQuantity();
        }
        showLoadingDialog();
        API.get(this).getRetrofitService()
                .updateTickets(getIntent().getStringExtra("aid"), name, price, quantity)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Response<ResponseBody> response) {
                        hideLoadingDialog();
                        // The reply is a status list, [{"status", "message"}], whatever the HTTP code.
                        JSONObject reply;
                        try {
                            // The success body or the error body is read as a JSON array, and only
                            // its first object is used.
                            reply = new JSONArray((response.isSuccess() ? response.body() : response.errorBody()).string()).getJSONObject(0);
                        } catch (IOException | JSONException e) {
                            // An unreadable or non-array body falls back to an empty object, whose
                            // status is "" and so counts as a failure.
                            reply = new JSONObject();
                        }
                        if ("success".equals(reply.optString("status"))) {
                            showToast(getString(R.string.tickets_updated));
                            finish();
                        } else {
                            // If the reply has no "message", the HTTP code is shown instead, e.g.
                            // "ErrorCode:400".
                            showToast(reply.optString("message", "ErrorCode:" + response.raw().code()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        hideLoadingDialog();
                        showToast(t.toString());
                    }
                });
    }
}
