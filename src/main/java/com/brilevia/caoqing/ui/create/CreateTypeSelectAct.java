/*
 * Shows a menu of creation options. Each option starts another screen and then finishes this one,
 * so going back skips the menu. The series option opens CreateSeriesAct with no extras. The test
 * event, ly3 and group chat options all send type "3" and isactivity true. ly3 opens CreateEvent
 * with nothing more, while the other two open campaign_create, adding "istestactivity" or "isChat"
 * respectively. "Later" only closes the menu.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.campaign_create;

public class CreateTypeSelectAct extends BaseActivity {

	/**
	 * Set to "3" just before each launch that sends it, so its starting empty value is never sent.
	 */
	String type = "";
	
	TextView tvSeries;
	TextView tvLater;
	TextView ly3;
	TextView testEvent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_type_select);
		StatusBarUtils.setWindowStatusBarColor(CreateTypeSelectAct.this, Color.BLACK);
		init();
	}

	
	private void init() {
		tvLater = (TextView) findViewById(R.id.tv_later);
		ly3 = (TextView) findViewById(R.id.ly_3);
		tvSeries = (TextView) findViewById(R.id.event_series);
		testEvent = (TextView) findViewById(R.id.test_event);

		tvSeries.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), CreateSeriesAct.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		testEvent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The "istestactivity" flag is the only extra that tells this launch apart from
				// the group chat launch below.
				type = "3";
				
				
				Intent intent = new Intent(getApplicationContext(), campaign_create.class);
				intent.putExtra("type", type);
				intent.putExtra("isactivity", true);
				intent.putExtra("istestactivity", true);
				startActivity(intent);
				finish();
			}
		});
		
		
		
		
		tvLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		ly3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				type = "3";
				
				
				Intent intent = new Intent(getApplicationContext(), CreateEvent.class);
				intent.putExtra("type", type);
				intent.putExtra("isactivity", true);
				startActivity(intent);
				finish();
			}
		});
		
		//create gchat
		findViewById(R.id.tv_create_group_chat)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						type = "3";
						
						
						Intent intent = new Intent(getApplicationContext(), campaign_create.class);
						intent.putExtra("type", type);
						intent.putExtra("isactivity", true);
						intent.putExtra("isChat", true);
						startActivity(intent);
						finish();
					}
				});

	}


 
}
