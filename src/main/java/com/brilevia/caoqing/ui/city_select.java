/*
 * Lets the user pick one of five cities from buttons. onClick reads the trimmed label of the
 * tapped button and starts show_page with that label as the "message" extra, using request code
 * 1000.
 */
package com.brilevia.caoqing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.chumi.cq.www.R;

// 选择城市的页面
public class city_select extends Activity {

    /**
     * Kept as fields so onClick can read each button's label text rather than a fixed string.
     */
    Button buffalo_button,calgary_button,edmonton_button,toronto_button,winnipeg_button;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);

        buffalo_button=(Button) findViewById(R.id.city_buffalo);
        calgary_button=(Button) findViewById(R.id.city_calgary);
        edmonton_button=(Button) findViewById(R.id.city_edmonton);
        toronto_button=(Button) findViewById(R.id.city_toronto);
        winnipeg_button=(Button) findViewById(R.id.city_winnipeg);


    }

    /**
     * The label is chosen by view id; an id outside the five cases leaves message null, and
     * show_page is still started with a null extra.
     */
    public void onClick(View view){
        String message=null;
        Intent intent=new Intent();
        switch (view.getId()){
            case R.id.city_buffalo:
                message=buffalo_button.getText().toString().trim();
                break;
            case R.id.city_calgary:
                message=calgary_button.getText().toString().trim();
                break;
            case R.id.city_edmonton:
                message=edmonton_button.getText().toString().trim();
                break;
            case R.id.city_toronto:
                message=toronto_button.getText().toString().trim();
                break;
            case R.id.city_winnipeg:
                message=winnipeg_button.getText().toString().trim();
                break;
        }
        intent.putExtra("message",message);
        intent.setClass(this,show_page.class);
        // Started for a result with code 1000, but this class does not override onActivityResult,
        // so any result is left to Activity's default handling.
        startActivityForResult(intent,1000);
    }

}
