/*
 * Acts as a landing screen that shows the city passed in the launching Intent's "message" extra
 * and gates two entry points on it. The rent and activity buttons open RentHouseAct and
 * MainTabActivity only when that extra was present. Otherwise they show a toast pointing the user
 * to the city selector. Tapping the selector starts city_select.
 */
package com.brilevia.caoqing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.base.MainTabActivity;
import com.brilevia.caoqing.ui.chumi.RentHouseAct;

public class show_page extends Activity {
        LinearLayout rentBtn, activeBtn;
        LinearLayout city_select;
        Button buffalo_btn;
        TextView show_city_tv;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_show_page);
                rentBtn = (LinearLayout)findViewById(R.id.rent_button);
                activeBtn = (LinearLayout)findViewById(R.id.act_button);
                show_city_tv = (TextView) findViewById(R.id.show_page_city);
                buffalo_btn = (Button) findViewById(R.id.city_buffalo);
                city_select = (LinearLayout) findViewById(R.id.city_selection);

                city_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The picker is started with startActivity, not for a result, so a
                                // choice made there does not come back to this instance as a
                                // result.
                                Intent intent = new Intent(show_page.this, city_select.class);
                                startActivity(intent);
                        }
                });

                // The city is read once in onCreate, and the click listeners below capture this
                // same value, so it changes only when a new instance of this screen is created
                // with the extra.
                String city = getIntent().getStringExtra("message");
                // Only null counts as missing; an empty extra is still shown and enables both
                // buttons.
                if (city != null ){
                        city.toString().trim();
                        show_city_tv.setText(city);
                }

                rentBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (city != null ){
                                        Intent intent = new Intent(show_page.this, RentHouseAct.class);
                                        startActivity(intent);
                                }
                                else {
                                        Toast toast = Toast.makeText(getApplicationContext(), "↑ Please select your city", Toast.LENGTH_LONG);
                                        // TOP and LEFT gravity with pixel offsets of 180 and 80
                                        // places the toast near the upper left, so its up arrow
                                        // points toward the top of the screen.
                                        toast.setGravity(Gravity.TOP | Gravity.LEFT, 180, 80);
                                        toast.show();

                                }
                        }
                });

                activeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Same gate as the rent button, leading to MainTabActivity
                                // instead.
                                if( city != null ){
                        Intent intent = new Intent(show_page.this, MainTabActivity.class);
                        startActivity(intent);
                                }
                                else {
                                        Toast toast = Toast.makeText(getApplicationContext(), "↑ Please select your city", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.TOP | Gravity.LEFT, 180, 80);
                                        toast.show();

                                }
                        }
                });
        }
}
