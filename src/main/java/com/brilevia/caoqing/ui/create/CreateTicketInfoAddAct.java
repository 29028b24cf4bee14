/*
 * Collects one ticket's name, price and quantity from three text fields and returns them to the
 * screen that started this one. Tapping Done checks the fields in order and stops at the first
 * problem with a toast: the name must be non-empty, and the price must be non-empty, parse as a
 * number and be at least the minimum charge stored in preferences. The quantity must be non-empty.
 * On success a TicketInfo is put in the result under "bean", and the screen closes with RESULT_OK.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.CreateTicketInfoAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.TicketInfo;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;
import com.stripe.android.model.Card;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class CreateTicketInfoAddAct extends BaseActivity {

	private Call<List<Activity>> callListActivity;

	SwipeRefreshView mSwipeLayout;
	
	ListView mListView;

	CreateTicketInfoAdapter adapter;
	TextView tv1;
	TextView tvDone;
	EditText et1;
	EditText et2;
	EditText et3;
	
	RelativeLayout rlError;

    TextView tvError;
	
	ListView lv;
	private List<User> listActivity = new ArrayList<User>();
	boolean isInit = false;

	Activity bean;
	Switch sw1;
	String allow = "false";
	List<TicketInfo> list = new ArrayList<TicketInfo>();
	
	Card card;
	LocationManager mLocationManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_ticket_info_add);
		StatusBarUtils.setWindowStatusBarColor(CreateTicketInfoAddAct.this, Color.BLACK);
		init();
	}
	
	/**
	 * Builds a placeholder ticket with empty name and price and quantity "1", appends it to list,
	 * then hands the whole list to the adapter before refreshing it.
	 */
	public void add()
	{
		TicketInfo bean = new TicketInfo();
		bean.setName("");
		bean.setPrice("");
		bean.setQuantity("1");
		list.add(bean);

		adapter.setNearbyInfoList(list);
		adapter.notifyDataSetChanged();
	}
	
	
	private void init() {
		tvDone = (TextView) findViewById(R.id.tv_done);
		et1 = (EditText) findViewById(R.id.et_1);

		et2 = (EditText) findViewById(R.id.et_2);

		et3 = (EditText) findViewById(R.id.et_3);

		// The price hint shows the default currency from preferences, so the user knows which unit
		// the typed number is in.
		et2.setHint(MyPreference.getInstance(getApplicationContext()).getDefaultCurrency());

		tvDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String name =et1.getText().toString();
				
				if("".equals(name)||name==null)
				{
					showToast(getString(R.string.pleaseEnterName));
					return;
				}
				
				String price =et2.getText().toString();
				
				if("".equals(price)||price==null)
				{
					showToast(getString(R.string.pleaseEnterPrice));
					return;
				}
				
				
				// The price is compared as a number with the stored minimum charge. For example,
				// with a minimum of "0.5", a price of "0.3" is rejected and the toast shows the
				// currency followed by 0.5. Text that is not a number asks for the price again.
				try {
					Double.parseDouble(price);
				} catch (NumberFormatException e) {
					showToast(getString(R.string.pleaseEnterPrice));
					return;
				}
				if(Double.parseDouble(price)< Double.parseDouble(MyPreference
						.getInstance(getApplicationContext()).getMinimumCharge()) )
				{
					showToast(getString(R.string.lowestPrice) + " "
					+ MyPreference
					.getInstance(getApplicationContext())
					.getDefaultCurrency()
					+  Double.parseDouble(MyPreference
						.getInstance(getApplicationContext()).getMinimumCharge())    );
					return;
				}
				
				// Quantity is only checked for being empty; it is passed on as text without
				// parsing.
				String quantity =et3.getText().toString();
				
				if("".equals(quantity)||quantity==null)
				{
					showToast(getString(R.string.enterQuantity));
					return;
				}
				
				TicketInfo bean = new TicketInfo();
				bean.setName(name);
				bean.setPrice(price);
				bean.setQuantity(quantity);
			
				
				showToast(getString(R.string.addsuccessfully));
				
				Intent data = new Intent();
				
				// The caller reads the ticket under "bean". The seat picture path it sent in is
				// returned unchanged, so that value survives the round trip through this screen.
				data.putExtra("bean", bean);
				
				data.putExtra("seatPicturePath", getIntent().getStringExtra("seatPicturePath"));
				
				// The result is set before finish so the caller's result callback receives this
				// Intent.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
	

	}

 
}
