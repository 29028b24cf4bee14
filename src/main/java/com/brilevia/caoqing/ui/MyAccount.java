/*
 * Account screen that sets its layout and an app bar titled with the "my account" string.
 */
package com.brilevia.caoqing.ui;

import android.os.Bundle;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.base.BaseActivity;

public class MyAccount extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initAppBar(getString(R.string.my_account), R.id.top_toolbar);
    }
}
