/*
 * Lets a group member pick other members from a checklist and remove them from the group given by
 * the "groupId" extra. The members come in the "list" extra, and the signed-in user is left out.
 * listCb holds one checked flag per member at the same index as list, and the click listeners, the
 * handler and the OK button all read it. Pick-all sets every flag to true, while a row tap leaves
 * at most that one row selected. OK copies the selected ids into startDisList, and remove() sends
 * one request per id, each after the previous one returns.
 */
package com.brilevia.caoqing.ui.notice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.DelGroupMemberAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class DelGroupMemberAct extends BaseActivity {


    private ListView createListview;
    TextView tvOk;
    TextView tvSelect;
    TextView tvTotal;
    TextView tvPickall;
    List<User> list = new ArrayList<>();
    /**
     * Each map's "boolean" key holds the checked state of the member at the same index in list.
     * The two lists are built together and must stay the same size.
     */
    final List<HashMap<String, Object>> listCb = new ArrayList<>();
    List<User> listSelect = new ArrayList<>();
    /**
     * A queue of member ids that remove() uses up from the front. It is rebuilt on every OK press
     * that has a selection.
     */
    private List<String> startDisList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_delgroupmember);
        init();
    }
    /**
     * Created on the main thread, so handleMessage runs after the click handler has returned. It
     * counts the true flags and shows that count next to "/total": with 5 members and 1 checked,
     * it shows "1" and "/5".
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listSelect.clear();
            for (int i = 0; i < listCb.size(); i++) {
                if ((Boolean) listCb.get(i).get("boolean")) {
                    listSelect.add(list.get(i));
                }
            }
            tvSelect.setText(listSelect.size()+"");
            tvTotal.setText("/"+list.size());
        }
    };
    private void init() {
        createListview = (ListView) findViewById(R.id.create_listView);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvPickall = (TextView) findViewById(R.id.tv_pickall);
        tvPickall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds every flag as true and sets a new adapter. The counter is then set
                // directly to the full count, without the handler.
                if(list.size()>0){
                    listCb.clear();

                    for (int i = 0; i < list.size(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("boolean", true);
                        listCb.add(map);
                    }
                    final DelGroupMemberAdapter adapter = new DelGroupMemberAdapter(DelGroupMemberAct.this, list, listCb);
                    createListview.setAdapter(adapter);
                    tvSelect.setText(list.size()+"");
                    tvTotal.setText("/"+list.size());
                }
            }
        });
        // Leaves out the entry whose id matches the stored uid, so the signed-in user is neither
        // listed nor counted in the total.
        List<User> listTemp = (List<User>) getIntent().getSerializableExtra("list");
        for (int i = 0; i < listTemp.size(); i++) {
            if(listTemp.get(i).get_id().equals(MyPreference.getInstance(getApplicationContext()).getUid()))
                continue;
            list.add(listTemp.get(i));
        }
        tvTotal.setText("/"+list.size());

        for (int i = 0; i < list.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("boolean", false);
            listCb.add(map);
        }
        final DelGroupMemberAdapter adapter = new DelGroupMemberAdapter(this, list, listCb);
        createListview.setAdapter(adapter);
        createListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Toggles the row's checkbox, then clears every other flag and gives this row the
                // checkbox's new state. With nothing selected, tapping row 2 leaves only row 2
                // set, so a tap never adds to an earlier selection.
                DelGroupMemberAdapter.ViewHolder holder = (DelGroupMemberAdapter.ViewHolder) view.getTag();
                holder.cb.toggle();
                for (int i = 0; i < listCb.size(); i++) {
                    if (i != position)
                        listCb.get(i).put("boolean", false);
                    else
                        listCb.get(position).put("boolean", holder.cb.isChecked());
                }
                // pick all may have set a newer adapter than this one
                ((DelGroupMemberAdapter) createListview.getAdapter()).notifyDataSetChanged();
                // The handler recounts the flags after they have been updated here.
                handler.sendEmptyMessage(0);
            }

        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isselect = false;
                // Scans every flag. If any one is true, the ids are collected.
                for (int i = 0; i < listCb.size(); i++) {
                    if (((Boolean) listCb.get(i).get("boolean")) == true)
                        isselect = true;
                }
                if(isselect == false){
                    showToast("至少选择一位联系人");
                }else {
                    listSelect.clear();
                    List<String> listRegPhone = new ArrayList<>();
                    startDisList = new ArrayList<>();
                    // Collects the selected users and their ids in list order. The ids go into
                    // startDisList, which remove() then works through.
                    for (int i = 0; i < listCb.size(); i++) {
                        if (((Boolean) listCb.get(i).get("boolean")) == true) {
                            listSelect.add(list.get(i));
                            startDisList.add(list.get(i).get_id());
                        }
                    }
                    String[] startDisArray=new String[startDisList.size()];//选择了几个联系人
                    for(int i=0;i<startDisList.size();i++){
                        startDisArray[i]=startDisList.get(i);
                    }
                    StringBuffer sb=new StringBuffer();
                    for(int i=0;i<startDisArray.length;i++){//把联系人拼接成字符串
                        sb.append(startDisArray[i]+",");
                    }
                    remove();

                }

            }

        });
    }

    /**
     * Sends the selected ids one request at a time, each with the "groupId" extra. Success is
     * shown and the screen closed once the last one is removed; an error status stops there.
     */
    private void remove() {
        // An empty queue does nothing. From OK it always holds at least one id.
        if(startDisList.size()>0){
            showLoadingDialog();
            API.get(DelGroupMemberAct.this).getRetrofitService().removeGroupMember(getIntent().getStringExtra("groupId"), startDisList.get(0)).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Response<Object> response) {
                    // If a success comes back while more ids are left, the id at the front is
                    // dropped and the next request is sent. With 3 ids, the first two successes
                    // shrink the queue to 1, and the third success reaches the success toast.
                    if (response.isSuccess() && startDisList.size() > 1) {
                        startDisList.remove(0);
                        remove();
                        return;
                    }
                    hideLoadingDialog();
                    // An error status stops the chain. Members removed earlier stay removed, and
                    // the failed id stays at the front of the queue.
                    if (!response.isSuccess()) {
                        showToast("remove fail");
                        return;
                    }
                    showToast("remove success");
                    finish();
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure also stops the chain and keeps the screen open, so OK can
                    // be pressed again.
                    hideLoadingDialog();
                    showToast("remove fail");
                    Log.d("ss",t.toString());
                }
            });
        }
    }

    @Override
    public void back(View view) {
        // Closes the screen without sending any requests.
        finish();
    }
}
