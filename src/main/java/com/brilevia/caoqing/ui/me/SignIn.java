/*
 * Lets an organiser mark which members of an activity have signed in. init() fetches the members
 * for the "activity_id" extra and builds two lists that line up by index: list holds the members
 * and listCb holds a map per member with a "boolean" flag. Both lists go to the adapter, and the
 * OK button reads the flags back to send the checked member ids. When the "mixpayment" extra is
 * true, a link to TicketRecordList for the same activity is shown.
 */
package com.brilevia.caoqing.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.ApplicantsAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.ContactFans;
import com.brilevia.caoqing.models.GetGroupInfoNewRes;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.squareup.okhttp.ResponseBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class SignIn extends BaseActivity {
    private ListView createListview;
    private TextView tvOk;
    private LinearLayout ticketRecord;

    /**
     * Members in server order. Entry i lines up with entry i of listCb.
     */
    List<ContactFans> list = new ArrayList<ContactFans>();
    /**
     * One map per member, keyed "boolean", holding whether that member is checked. It must stay
     * the same length as list, because the OK handler indexes both with the same i.
     */
    final List<HashMap<String, Object>> listCb = new ArrayList<HashMap<String,Object>>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        init();
    }

    private void init() {
        createListview = (ListView) findViewById(R.id.create_listView);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        ticketRecord = (LinearLayout) findViewById(R.id.go_to_ticket_record);

        API.get(getApplication()).getRetrofitService().getAllGroupMember(getIntent().getStringExtra("activity_id")).enqueue(new Callback<GetGroupInfoNewRes>() {
            @Override
            public void onResponse(Response<GetGroupInfoNewRes> response) {
                if (response.isSuccess()) {
                    GetGroupInfoNewRes getGroupInfoNewRes = response.body();
                    List<User> userinfo = getGroupInfoNewRes.getUserinfo();
                    boolean[] signOn = getGroupInfoNewRes.getSignOn();
                    // Each user becomes a ContactFans with its id, name, description and photo.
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
                        // Flags are matched to members by position, and members beyond the end of
                        // signOn count as not signed in. For example, 3 members with signOn {true}
                        // give true, false, false.
                        if(signOn.length >0 && i < signOn.length){
                            if(signOn[i]){
                                map.put("boolean", true);
                            }else{
                                map.put("boolean", false);
                            }
                        }else{
                            map.put("boolean", false);
                        }

                        listCb.add(map);
                    }
                    // The adapter is given the same listCb that the OK handler reads from.
                    ApplicantsAdapter adapterc = new ApplicantsAdapter(SignIn.this, list, listCb);
                    createListview.setAdapter(adapterc);
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = "";
                // Joins the ids of checked members with commas, for example "a,b," trimmed to
                // "a,b". If none are checked, or the tap comes before the member list has loaded,
                // an empty string is sent.
                for (int i = 0; i < list.size(); i++) {
                    if((boolean) listCb.get(i).get("boolean")){
                        userId += list.get(i).getId()+",";
                    }
                }

                if(userId.length() > 0){
                    userId = userId.substring(0, userId.length() - 1);
                }

                // Sends the activity id and the joined ids. Only a successful reply shows "Saved",
                // and failures are silent.
                API.get(getApplication()).getRetrofitService().sigOnFromAndroid(getIntent().getStringExtra("activity_id"),userId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Response<ResponseBody> response) {
                        if(response.isSuccess()){
                            showToast("Saved");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            }
        });

        // The ticket record link stays hidden unless the caller passed "mixpayment" as true. When
        // shown, it forwards the same activity id.
        if(getIntent().getBooleanExtra("mixpayment", false)){
            ticketRecord.setVisibility(View.VISIBLE);
            ticketRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplication(), TicketRecordList.class);
                    intent.putExtra("activity_id",getIntent().getStringExtra("activity_id"));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Closes this screen.
     */
    @Override
    public void back(View view) {
        finish();
    }

}
