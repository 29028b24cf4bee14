/*
 * Shows the user's account balance, rank and credit history, and lets them submit a cash request
 * through a dialog. Loading runs as a chain: getMoneyData fetches the balance into bankDetail, and
 * its callback always calls getLevelData, which sets the rank and then builds the history from
 * bankDetail. The loading dialog is shown once at the start of the chain and hidden only in the
 * level callbacks. The button opens a CustomDialog whose right button checks the input before
 * getCrash sends it. The dialog is dismissed when that request answers or fails.
 */
package com.brilevia.caoqing.ui.chumi;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.BankCostAdapter;
import com.brilevia.caoqing.adpaters.CreatedPeopleAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.CommonUtils;
import com.brilevia.caoqing.models.BankCost;
import com.brilevia.caoqing.models.BankDetail;
import com.brilevia.caoqing.models.BankDetailCustom;
import com.brilevia.caoqing.models.BankLevel;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class MyBankAct extends BaseActivity implements CustomDialog
        .OnOperationListener {
    Button btn;
    TextView tvPaiming;
    TextView tvMoney;
    /**
     * Stays null until a balance request succeeds, and getLevelData checks for that before reading
     * it.
     */
    BankDetail bankDetail;
    BankDetailCustom bankDetailCustom;

    private CreatedPeopleAdapter adapter;
    private ListView createListview;

    /**
     * A new dialog is made on each button click, and the click and request callbacks act on the
     * latest one.
     */
    private CustomDialog customDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chumi_mybank);
        init();
    }

    private void init() {
        createListview = (ListView) findViewById(R.id.create_listView);
        tvPaiming = (TextView) findViewById(R.id.tv_paiming);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog = new CustomDialog(MyBankAct.this, true);
                customDialog.setOperationListener(MyBankAct.this);
                customDialog.setButtonsText("取消", "确定");
                customDialog.show();
            }
        });
        // Starts the balance-then-rank chain as soon as the views are bound, so every view the
        // callbacks touch already exists.
        getMoneyData();
    }

    /***
     * 获取账户余额
     */
    public void getMoneyData() {
        showLoadingDialog();
        API.get(this).getRetrofitService().getBankDetail()
                .enqueue(new Callback<BankDetail>() {
            @Override
            public void onResponse(Response<BankDetail> response) {
                if (response.isSuccess()) {
                    Log.d("success", String.valueOf(response.body()));
                    bankDetail = response.body();
                }
                // Runs on every response, successful or not, and on a failure, because the
                // loading dialog shown above is hidden only in the level callback.
                getLevelData();
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d("ss", t.toString());
                getLevelData();
            }
        });
    }


    /**
     * Called only from the balance callbacks, so bankDetail already holds the newest balance reply
     * or is still null.
     */
    public void getLevelData() {

        API.get(this).getRetrofitService().getMoneyLevel().enqueue
                (new Callback<List<BankLevel>>() {
            @Override
            public void onResponse(Response<List<BankLevel>> response) {
                hideLoadingDialog();
                if (response.isSuccess()) {
                    Log.d("success", String.valueOf(response.body()));
                    List<BankLevel> list = response.body();
                    // Only the first item is read: when its status is "success" its message is the
                    // rank, otherwise the rank shows as ">10000".
                    if ("success".equals(list.get(0).getStatus())) {
                        tvPaiming.setText(list.get(0).getMessage());
                    } else {
                        tvPaiming.setText(">10000");
                    }
                    // Without a balance reply there is no balance or history to show.
                    if (bankDetail == null) {
                        return;
                    }
                    String money = bankDetail.getAmountinAccount();
                    // Empty or zero balances display the same way, so "0" and null both show
                    // "$0.0", while "12.5" shows "$12.5".
                    if (money == null || money.isEmpty() || "0".equals(money)) {
                        money = "0.0";
                    }
                    tvMoney.setText("$" + money);
                    List<BankCost> listCost = new ArrayList<BankCost>();
                    // The date, credit and detail arrays are parallel, and the credits array sets
                    // the row count, so the other two must hold at least as many entries.
                    for (int i = 0; i < bankDetail.getCredits().length; i++) {
                        BankCost bankCost = new BankCost();
                        bankCost.setDate(bankDetail.getDate()[i]);
                        bankCost.setCredits(bankDetail.getCredits()[i]);
                        bankCost.setDetails(bankDetail.getDetails()[i]);
                        listCost.add(bankCost);

                    }

                    createListview.setAdapter(new BankCostAdapter(MyBankAct
                            .this, listCost));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideLoadingDialog();
                Log.d("ss", t.toString());
            }
        });

    }


    /**
     * Sends the email and amount typed into the dialog and shows a loading dialog until the reply
     * or failure arrives.
     */
    public void getCrash(String email, String cashMoney) {
        showLoadingDialog();
        API.get(this).getRetrofitService().getCrash(email, cashMoney)
                .enqueue(new Callback<BankDetailCustom>() {
            @Override
            public void onResponse(Response<BankDetailCustom> response) {
                hideLoadingDialog();
                customDialog.dismiss();
                if (response.isSuccess()) {
                    Log.d("success", String.valueOf(response.body()));
                    bankDetailCustom = response.body();
                    // The balance shown comes from the earlier getBankDetail result, if any, not
                    // from the body of this response.
                    if (bankDetail != null) {
                        tvMoney.setText("$" + bankDetail.getAmountinAccount());
                    }
                    showToast("commit success");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideLoadingDialog();
                Log.d("ss", t.toString());
                customDialog.dismiss();
            }
        });
    }

    @Override
    public void onLeftClick() {
        customDialog.dismiss();
    }

    /**
     * Reads both fields from the open dialog. An invalid email is rejected first and then an empty
     * amount, and in both cases the dialog stays open so the user can correct the input. getCrash
     * runs only when both checks pass.
     */
    @Override
    public void onRightClick() {
        String inputEmail = customDialog.getEtEmail().getText().toString();
        String inputMoney = customDialog.getEtMoney().getText().toString();

        if (!CommonUtils.isEmail(inputEmail)) {
            showToast("email address is error");
        } else if (inputMoney.isEmpty()) {
            showToast("money cannot be empty");
        } else {
            getCrash(inputEmail, inputMoney);
        }

    }

}
