/*
 * Lets the user pick contacts from a list passed in through the intent and asks the server to
 * create a group tied to an activity. Check state lives in listCb, one map per row with a
 * "boolean" key, kept in the same order as list. The adapter draws rows from both lists, and item
 * taps write back into listCb. Each toggle posts to the handler, which recounts the selection into
 * listSelect and the counter views. The OK button reads listCb again, joins the chosen contact ids
 * with the current user's id and sends them with the activity's content and id through
 * createRcGroup.
 */
package com.brilevia.caoqing.ui.create;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.ApplicantsAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.ContactFans;
import com.brilevia.caoqing.models.CreateGroupRes;
import com.brilevia.caoqing.models.Created;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.squareup.okhttp.ResponseBody;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class CreatePeopleAct extends BaseActivity {
    private ApplicantsAdapter adapter;
    CreateGroupRes createGroupRes;
    private ListView createListview;
    TextView tvOk;
    TextView tvSelect, tvTotal, tvPickall;

    Created created;
    /**
     * Row check state: index i matches list.get(i), and each map holds one "boolean" entry that
     * the adapter and every counting loop read.
     */
    final List<HashMap<String, Object>> listCb = new ArrayList<>();
    List<ContactFans> list;
    /**
     * Contacts found checked at the latest recount or OK press; it is cleared and refilled each
     * time rather than updated per tap.
     */
    List<ContactFans> listSelect = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_people1);
        init();
    }

    private void init() {
        createListview = (ListView) findViewById(R.id.create_listView);

        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvPickall = (TextView) findViewById(R.id.tv_pickall);

        tvPickall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every row checked by replacing listCb with all-true maps, then sets a new
                // adapter so the rows redraw; with 3 contacts the counter shows 3 and /3.
                if (list.size() > 0) {
                    listCb.clear();
                    for (int i = 0; i < list.size(); i++) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("boolean", true);
                        listCb.add(map);
                    }
                    ApplicantsAdapter adapter = new ApplicantsAdapter(CreatePeopleAct.this, list, listCb);
                    createListview.setAdapter(adapter);
                    tvSelect.setText(list.size() + "");
                    tvTotal.setText("/" + list.size());
                }

            }
        });

        //用作与群关联的活动实例
        created = (Created) getIntent().getSerializableExtra("created");
        //传递的粉丝集合
        list = (List<ContactFans>) getIntent().getSerializableExtra("list");

        //设置总的联系人数量
        tvTotal.setText("/" + list.size());

        //将所有的ListView的item项的cb设置为false，表示没有被选中
        for (int i = 0; i < list.size(); i++) {
            // Every row starts unchecked; listCb must hold exactly list.size() entries because the
            // later loops use the same position to index list.
            HashMap<String, Object> map = new HashMap<>();
            map.put("boolean", false);
            listCb.add(map);
        }

        final ApplicantsAdapter adapter = new ApplicantsAdapter(this, list, listCb);
        createListview.setAdapter(adapter);

        createListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The tapped row's holder gives its CheckBox, and the new state is copied into
                // listCb at the same position so it survives view recycling.
                ApplicantsAdapter.ViewHolder viewholder = (ApplicantsAdapter.ViewHolder) arg1.getTag();
                // 改变CheckBox的状态
                viewholder.cb.toggle();
                // 将CheckBox的选中状况记录下来
                listCb.get(arg2).put("boolean", viewholder.cb.isChecked());

                // 调整选定条目
                adapter.notifyDataSetChanged();
                // Message 0 makes the handler recount the checked rows and refresh the selected
                // counter.
                handler.sendEmptyMessage(0);
            }
        });


        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Scans all rows; with nothing checked the press ends with a toast and no request
                // is sent.
                boolean anyChecked = false;
                for (int i = 0; i < listCb.size(); i++) {
                    if ((boolean) listCb.get(i).get("boolean"))
                        anyChecked = true;
                }
                if (!anyChecked) {
                    showToast("至少选择一位联系人");
                } else {

                    listSelect.clear();
                    startDisList = new ArrayList<>();
                    for (int i = 0; i < listCb.size(); i++) {
                        //将已经选择的联系人的id放到列表中去
                        if ((boolean) listCb.get(i).get("boolean")) {
                            listSelect.add(list.get(i));
                            startDisList.add(list.get(i).getId());
                        }
                    }

                    String startDis[] = new String[startDisList.size()];
                    for (int i = 0; i < startDisList.size(); i++) { // 循环把List的值赋入数组
                        startDis[i] = startDisList.get(i);
                    }

                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < startDis.length; i++) {
                        sb.append(startDis[i] + ",");
                    }

                     // The user's own id is appended after the picked ids, so picks "a" and "b"
                     // with uid "u" give "a,b,u".
                     final String uids = new String(sb.append(MyPreference.getInstance(CreatePeopleAct.this).getUid()));
                    Log.i("sjjjj", uids);

                    if (startDisList.size() > 0) {

                        // The loading dialog is hidden in both callbacks; a successful reply
                        // triggers no further action.
                        showLoadingDialog();

                        API.get(CreatePeopleAct.this).getRetrofitService().createRcGroup(created.getContent(), created.get_id(),uids).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Response<ResponseBody> response) {
                                if(response.isSuccess()){
                                    hideLoadingDialog();
                                } else {
                                    hideLoadingDialog();
                                    showToast("ErrorCode:" + response.raw().code());
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.d("ss", t.toString());
                                hideLoadingDialog();
                                showToast(t.toString());
                            }
                        });
                    }

                }
            }
        });
    }


    @Override
    public void back(View view) {
        finish();
    }


    //选中状态改变后更新已选数量
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the activity; it rebuilds listSelect from listCb by
            // position and shows its size against the total.
            super.handleMessage(msg);
            listSelect.clear();
            for (int j = 0; j < listCb.size(); j++) {
                if ((boolean) listCb.get(j).get("boolean"))
                    listSelect.add(list.get(j));
            }
            tvSelect.setText(listSelect.size() + "");
            tvTotal.setText("/" + list.size());
        }
    };

    /**
     * Connects to RongIM with the cloud token saved in preferences; a rejected token asks for a
     * new login, and every outcome hides the loading dialog.
     */
    private void reconnect() {
        showLoadingDialog();
        String token = MyPreference.getInstance(this).getrCloudToken();
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                hideLoadingDialog();
                showToast("Login again please");
            }

            /**
             * 连接融云成功
             * @param userid 当前 token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {
                hideLoadingDialog();
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                hideLoadingDialog();
                showToast("reconnect erroe");
            }
        });
    }

    /**
     * Ids of the contacts chosen on the latest OK press, in list order; a new list is made on each
     * press.
     */
    private List<String> startDisList;
}
