/*
 * Shows the campaign detail screen; onCreate only inflates activity_campaign_detail and adds no
 * behaviour.
 */
package com.brilevia.caoqing.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.chumi.cq.www.R;

public class campaign_detail  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_detail);

    }
}
