/*
 * Shows account entries fetched from the server: the balance history when the boolean "balance"
 * extra is true, otherwise the invoices. onCreate reads that flag, relabels the header for the
 * balance case and passes the flag to getAccountActivities. That method picks the endpoint,
 * optionally narrows the reply to one charge item, and binds the result to the list view through
 * AccountAdapter.
 */
package com.brilevia.caoqing.ui.me;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.AccountAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.AccountActivity;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class DisplayAccountActivities extends BaseActivity {
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_account_activities);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);

        // The extra defaults to false, so an intent without it shows invoices.
        boolean balance = getIntent().getBooleanExtra("balance", false);
        if (balance) {
            TextView textView = (TextView) findViewById(R.id.account_activity_name);
            textView.setText(R.string.notice_balance);
        }
        getAccountActivities(balance);
    }

    private void getAccountActivities(final boolean balance) {
        listView = (ListView) findViewById(R.id.list_view);
        Call<List<AccountActivity>> call;
        if (balance) {
            call = API.get(this).getRetrofitService().getBalance();
        } else {
            call = API.get(this).getRetrofitService().getInvoices();
        }
        // The request runs asynchronously, and the list view stays empty until a successful reply
        // arrives; an unsuccessful reply or a failure leaves it empty with no message.
        call.enqueue(new Callback<List<AccountActivity>>() {

            @Override
            public void onResponse(Response<List<AccountActivity>> response) {
                if (response.isSuccess()) {
                    List<AccountActivity> list = new ArrayList<AccountActivity>();
                    // Without an "aid" extra all entries are shown, otherwise only those of that charge item
                    String aid = getIntent().getStringExtra("aid");
                    if (aid == null) {
                        list = response.body();
                    } else {
                        for (AccountActivity account : response.body()) {
                            if (aid.equals(account.getChargeItemId())) {
                                list.add(account);
                            }
                        }
                    }

                    // The adapter receives the same balance flag that chose the endpoint.
                    AccountAdapter accountAdapter = new AccountAdapter(DisplayAccountActivities.this, list,
                            balance);
                    listView.setAdapter(accountAdapter);
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }
}
