/*
 * Shows the sharing options. This is a plain Activity, so it has no BaseActivity helpers such as
 * toasts. At start it fetches the user's channels. The circle option gets a click listener only
 * when fewer than two channels exist, and a line with the remaining count is added to its label.
 * ly1 and ly2 open campaign_create with type "1" or "2", and "Later" just closes the screen.
 */
package com.brilevia.caoqing.ui.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.Channel;
import com.brilevia.caoqing.ui.campaign_create;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class ShareContentActivity extends Activity {

	String type = "";
	TextView tvCircle;
	TextView tvLater;
	TextView ly1;
	TextView ly2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_content);
		StatusBarUtils.setWindowStatusBarColor(ShareContentActivity.this, Color.BLACK);
		init();
	}

	private void init() {
		tvCircle = (TextView) findViewById(R.id.tv_circle);
		tvLater = (TextView) findViewById(R.id.tv_later);
		ly1 = (TextView) findViewById(R.id.ly_1);
		ly2 = (TextView) findViewById(R.id.ly_2);
		
		
	
		API.get(getApplicationContext()).getRetrofitService().getMyChannel()
		.enqueue(new Callback<List<Channel>>() {
			@Override
			public void onResponse(Response<List<Channel>> response) {
				// An error status, like a failure, leaves the circle option without listener or count.
				if (!response.isSuccess()) return;
				
				
				// can is the number of channels still allowed. For example, 1 channel gives can =
				// 1, so the listener is set and the label gains "1 left". With 3 channels, can is
				// -1, no listener is set, and the count is clamped to 0.
				int freeNum = response.body().size();
				
				int limit = 2;
				
				
				int can=	limit - freeNum;
				
				if(can >0)
				{
					tvCircle.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							Intent intent = new Intent(getApplicationContext(), CreateCircleFreeSelectAct.class);
							startActivity(intent);
							finish();
						}
					});
				}
				else
				{
					can = 0;
				}
				
				
				
			
				
				// A language preference of 1 selects the Chinese suffix. Any other value gives the
				// English one.
				if(MyPreference.getInstance(getApplicationContext()).getLanguageChinese()==1)
				{
					tvCircle.setText(tvCircle.getText() + "\n剩余"+can+"次");
				}
				else
				{
					tvCircle.setText(tvCircle.getText() + "\n"+can+" left");
				}
				

			}

			@Override
			public void onFailure(Throwable t) {
				// A failed fetch is only logged. The circle option stays without a listener or
				// count.
				Log.d("ss", t.toString());
			}
		});
	
		
		tvLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// ly1 and ly2 differ only in the type they send, "1" or "2", and neither passes the
		// isactivity flag used by the creation menu.
		ly1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				type = "1";
				
				Intent intent = new Intent(getApplicationContext(), campaign_create.class);
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
			}
		});
		
		ly2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				type = "2";
				
				Intent intent = new Intent(getApplicationContext(), campaign_create.class);
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
			}
		});
		

	}
}
