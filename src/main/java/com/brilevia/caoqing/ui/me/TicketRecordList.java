/*
 * Shows an activity's members with a check for those whose payment is recorded, built the same way
 * as SignIn but from the checkPaymentAlready array. The confirm button sends the ids of checked
 * members to confirmPayment. The remove button, after a confirmation dialog, asks the server to
 * delete members without payment for the activity. Because this extends plain Activity, the screen
 * shows no toasts or loading dialogs. Replies only go to the log, and the shown list is not
 * reloaded after either request.
 */
package com.brilevia.caoqing.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.ApplicantsAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.ContactFans;
import com.brilevia.caoqing.models.GetGroupInfoNewRes;
import com.brilevia.caoqing.models.User;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class TicketRecordList extends Activity {
    private ListView createListview;
    private TextView removeMembers,tvConfirmPurchased;

    /**
     * Members in server order, lined up by index with listCb.
     */
    List<ContactFans> list = new ArrayList<ContactFans>();
    /**
     * One map per member whose "boolean" flag is the checked state. It must match list in length
     * and order for the confirm handler.
     */
    List<HashMap<String, Object>> listCb = new ArrayList<HashMap<String,Object>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_record_list);

        init();
    }

    private void init() {
        createListview = (ListView) findViewById(R.id.create_listView);
        removeMembers = (TextView) findViewById(R.id.remove_members);
        tvConfirmPurchased = (TextView) findViewById(R.id.tv_confirm_purchase);

        // Loads the members of the activity named by the "activity_id" extra.
        API.get(getApplication()).getRetrofitService().getAllGroupMember(getIntent().getStringExtra("activity_id")).enqueue(new Callback<GetGroupInfoNewRes>() {
            @Override
            public void onResponse(Response<GetGroupInfoNewRes> response) {
                if (response.isSuccess()) {
                    GetGroupInfoNewRes getGroupInfoNewRes = response.body();
                    List<User> userinfo = getGroupInfoNewRes.getUserinfo();
                    boolean[] checkPaymentAlready = getGroupInfoNewRes.getCheckPaymentAlready();
                    for(User user:userinfo){
                        ContactFans contact = new ContactFans();
                        contact.setId(user.get_id());
                        contact.setName(user.getUsername());
                        contact.setDesc(user.getDescription());
                        contact.setPhoto(user.getUserPhoto());
                        list.add(contact);
                    }

                    for (int i = 0; i < list.size(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Payment flags are matched by position. Members past the end of the array
                        // are unchecked, so 4 members with {true, false} give true, false, false,
                        // false.
                        if(checkPaymentAlready.length >0 && i < checkPaymentAlready.length){
                            if(checkPaymentAlready[i]){
                                map.put("boolean", true);
                            }else{
                                map.put("boolean", false);
                            }
                        }else{
                            map.put("boolean", false);
                        }

                        listCb.add(map);
                    }
                    // The adapter receives the same listCb that the confirm handler reads.
                    ApplicantsAdapter adapterc = new ApplicantsAdapter(TicketRecordList.this, list, listCb);
                    createListview.setAdapter(adapterc);
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
        removeMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. Only the delete button sends the request, and
                // cancel does nothing.
                new AlertDialog.Builder(TicketRecordList.this)
                        .setMessage(TicketRecordList.this.getString(R.string.delete_message))
                        .setPositiveButton(TicketRecordList.this.getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the activity id is sent, so the checked boxes play no part
                                // in which members are deleted.
                                API.get(TicketRecordList.this.getApplication()).getRetrofitService().deleteMembersWithoutPayment(TicketRecordList.this.getIntent().getStringExtra("activity_id")).enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Response<ResponseBody> response) {
                                        // A non-success reply is ignored. On success the body is
                                        // read as text for the log, and that read can throw
                                        // IOException.
                                        if (!response.isSuccess()) return;
                                        try {
                                            Log.d("_DEBUG_", response.body().string());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        Log.d("_DEBUG_", t.toString());
                                    }
                                });
                            }
                        })
                        .setNegativeButton(TicketRecordList.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
        });
        tvConfirmPurchased.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = "";
                // Same joining as SignIn: checked ids become "a,b,", which is trimmed to "a,b". An
                // empty string is sent when nothing is checked.
                for (int i = 0; i < list.size(); i++) {
                    if((boolean) listCb.get(i).get("boolean")){
                        userId += list.get(i).getId()+",";
                    }
                }

                if(userId.length() > 0){
                    userId = userId.substring(0, userId.length() - 1);
                }

                // Sends the activity id with the joined ids. A successful reply is only logged,
                // and failures are ignored.
                API.get(getApplication()).getRetrofitService().confirmPayment(getIntent().getStringExtra("activity_id"),userId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Response<ResponseBody> response) {
                        if(response.isSuccess()){
                            try {
                                Log.d("_DEBUG_", response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            }
        });
    }


    /**
     * Closes this screen.
     */
    public void back(View view) {
        finish();
    }

}
