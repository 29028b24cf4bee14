/*
 * Lets the user pick people to add to a group chat for the activity passed in as "bean". The list
 * first holds the user's contacts. The pick-all button reloads it with users recommended for the
 * "tags" extra, and search reloads it with users matching the typed text. Every load replaces list
 * and rebuilds listCb, whose map at index i stores row i's checked state under "boolean". The
 * adapter, row clicks, the handler and the OK button all read both lists by the same index, so
 * they must keep the same length and order. OK sends the checked ids plus the user's own id to
 * createRcGroup and closes the screen.
 */
package com.brilevia.caoqing.ui.create;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.InvitePeopleAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.CreateActSuccRes;
import com.brilevia.caoqing.models.CreateGroupRes;
import com.brilevia.caoqing.models.Created;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.models.UserAndAct;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.squareup.okhttp.ResponseBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class InvitePeopleAct extends BaseActivity {

	TextView tvOk;
	TextView tvPickall;
	TextView tvSearch;
	EditText etSearch;
	InvitePeopleAdapter adapter;
	private ListView createListview;
	private List<String> startDisList;
	/**
	 * Shared by the adapter and every listener. It is cleared and refilled in place on each load
	 * rather than replaced, so all of them keep seeing the same instance.
	 */
	final List<HashMap<String, Object>> listCb = new ArrayList<HashMap<String, Object>>();
	List<User> list;
	/**
	 * Rebuilt from listCb both by the handler, for the count on the OK button, and by the OK
	 * click.
	 */
	List<User> listSelect = new ArrayList<User>();
	Created created;
	CreateActSuccRes bean;

	CreateGroupRes createGroupRes;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_invite_people);
		init();
	}

	private void init() {

		// Supplies the activity id and content that become the group's key and name when OK is
		// tapped.
		bean = (CreateActSuccRes) getIntent().getSerializableExtra("bean");

		createListview = (ListView) findViewById(R.id.create_listView);
		tvOk = (TextView) findViewById(R.id.tv_ok);

		tvPickall = (TextView) findViewById(R.id.tv_pickall);
		tvSearch = (TextView) findViewById(R.id.tv_search);

		etSearch = (EditText) findViewById(R.id.et_search);

		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String str = etSearch.getText().toString().trim();

				// The text is trimmed first, so input made only of spaces counts as empty.
				if ("".equals(str) || str == null) {

					showToast("Please input something");

				} else {

					API.get(InvitePeopleAct.this).getRetrofitService()
							.searchUser(str)
							.enqueue(new Callback<UserAndAct>() {
								@Override
								public void onResponse(
										Response<UserAndAct> response) {
									if (!response.isSuccess()) {
										showToast("ErrorCode:" + response.raw().code());
										return;
									}
									// Cleared before refilling so that its indexes line up with
									// the users in the new response.
									listCb.clear();

									UserAndAct useract = response.body();

									// Unlike the contacts and recommended loads, this path sets an
									// adapter even when the search returns no users.
									list = useract.getUsers();

									Log.d("ssjdlsadakdalsaldlss",
											list.toString());

									for (int i = 0; i < list.size(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("boolean", false);
										listCb.add(map);
									}

									adapter = new InvitePeopleAdapter(
											InvitePeopleAct.this, list, listCb);

									createListview.setAdapter(adapter);

									createListview
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View v, int position,
														long id) {

													// The row's ViewHolder comes from the view's tag.
													// Toggling its checkbox and then saving isChecked
													// keeps listCb in step with what is shown on screen.
													InvitePeopleAdapter.ViewHolder vh = (InvitePeopleAdapter.ViewHolder) v
															.getTag();
													vh.cb.toggle();

													listCb.get(position).put(
															"boolean",
															vh.cb.isChecked());

													adapter.notifyDataSetChanged();
													// Tells the handler to recount the checked rows and
													// update the OK button label.
													handler.sendEmptyMessage(0);
												}
											});

								}

								@Override
								public void onFailure(Throwable t) {
									showToast(t.getLocalizedMessage());
									Log.d("ss", t.toString());
								}
							});

				}
			}

		});

		tvPickall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getData();
			}
		});
		// Contacts load as soon as the screen opens, before any button is tapped.
		getDataMyFriend();
        tvOk.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // If no row is checked, OK closes the screen without any network call.
                boolean anyChecked=false;
                for (int i = 0; i < listCb.size(); i++) {
                    if ((Boolean) listCb.get(i).get("boolean"))
                        anyChecked=true;
                }
                if(!anyChecked){//0次选择
                    finish();
                    return;
                }
                listSelect.clear();

                startDisList = new ArrayList<String>();

                for (int i = 0; i < listCb.size(); i++) {

                    if ((Boolean) listCb.get(i).get("boolean")) {
                        listSelect.add(list.get(i));
                        startDisList.add(list.get(i).get_id());
                    }
                }

               String[] userIds = new String[startDisList.size()];
                for(int i=0;i<startDisList.size();i++) {
                    userIds[i]=startDisList.get(i);
                }

                // selected user ids joined with commas, followed by the current user's id
                StringBuffer stringBuffer = new StringBuffer();
                for(int i =0;i<userIds.length;i++){
                   stringBuffer.append(userIds[i]+",");
                }

                // Each selected id is followed by a comma, and the user's own uid comes last, so
                // ids "a" and "b" with uid "u" give "a,b,u".
                String newUids = new String(stringBuffer.append(MyPreference.getInstance(InvitePeopleAct.this).getUid()));


                if (startDisList.size() > 0) {
                    // The activity id is used as the group key and its content as the group name.
                    // createRcGroup takes the name first and the key second.
                    String key = bean.getActId();
                    String name = bean.getContent();

                    showLoadingDialog();

                    API.get(InvitePeopleAct.this).getRetrofitService()
                            .createRcGroup(name,key,newUids).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Response<ResponseBody> response) {
                            // Both branches hide the dialog and close the screen. An error status
                            // also shows its HTTP code.
                            if (response.isSuccess()){
                                hideLoadingDialog();
                                finish();
                            } else {
                                hideLoadingDialog();
                                showToast("ErrorCode:" + response.raw().code());
                                finish();
                            }
                        }

						// A failure is logged and shown. The dialog is hidden and the screen closes
						// the same way as on success.
						@Override
						public void onFailure(Throwable t) {
							Log.d("ss", t.toString());
							hideLoadingDialog();
							showToast(t.getLocalizedMessage());
							finish();
						}
					});
				}

			}

		});
	}

	/**
	 * Loads users recommended for the "tags" extra. If the list comes back empty, the adapter is
	 * removed and listCb is emptied while list keeps its previous users, so the handler and OK
	 * find no checked rows.
	 */
	private void getData() {
		showLoadingDialog();

		API.get(this).getRetrofitService()
				.recommentUsers(getIntent().getStringExtra("tags"))
				.enqueue(new Callback<List<User>>() {
					@Override
					public void onResponse(Response<List<User>> response) {
						// The dialog is hidden before the status check, so it also closes on an
						// error response.
						hideLoadingDialog();
						if (!response.isSuccess()) {
							showToast("ErrorCode:" + response.raw().code());
							return;
						}
						listCb.clear();
						if (response.body().size() > 0) {
							list = response.body();
							for (int i = 0; i < list.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("boolean", false);
								listCb.add(map);
							}

							adapter = new InvitePeopleAdapter(
									InvitePeopleAct.this, list, listCb);
							createListview.setAdapter(adapter);
							createListview
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View v,
												int position, long id) {

											InvitePeopleAdapter.ViewHolder vh = (InvitePeopleAdapter.ViewHolder) v
													.getTag();
											vh.cb.toggle();

											listCb.get(position).put("boolean",
													vh.cb.isChecked());

											adapter.notifyDataSetChanged();
											handler.sendEmptyMessage(0);
										}
									});
						} else {
							createListview.setAdapter(null);
						}
					}

					@Override
					public void onFailure(Throwable t) {
						hideLoadingDialog();
						showToast(t.getLocalizedMessage());
						Log.d("ss", t.toString());
					}
				});
	}

	// 好友
	private void getDataMyFriend() {

		showLoadingDialog();

		API.get(this).getRetrofitService().getCotacts()
				.enqueue(new Callback<List<User>>() {
					@Override
					public void onResponse(Response<List<User>> response) {

						hideLoadingDialog();
						if (!response.isSuccess()) {
							showToast("ErrorCode:" + response.raw().code());
							return;
						}

						listCb.clear();

						if (response.body().size() > 0) {

							list = response.body();

							for (int i = 0; i < list.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("boolean", false);
								listCb.add(map);
							}

							adapter = new InvitePeopleAdapter(
									InvitePeopleAct.this, list, listCb);

							createListview.setAdapter(adapter);

							createListview
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View v,
												int position, long id) {

											InvitePeopleAdapter.ViewHolder vh = (InvitePeopleAdapter.ViewHolder) v
													.getTag();
											vh.cb.toggle();

											listCb.get(position).put("boolean",
													vh.cb.isChecked());

											adapter.notifyDataSetChanged();
											handler.sendEmptyMessage(0);
										}
									});

						} else {
							createListview.setAdapter(null);
						}

					}

					@Override
					public void onFailure(Throwable t) {
						hideLoadingDialog();
						showToast(t.getLocalizedMessage());
						Log.d("ss", t.toString());
					}
				});
	}

	// -----------事件处理-----------------------------

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			listSelect.clear();

			for (int i = 0; i < listCb.size(); i++) {

				if ((Boolean) listCb.get(i).get("boolean")) {
					listSelect.add(list.get(i));
				}
			}

			tvOk.setText(getResources().getString(R.string.add_activity_tags_ok)
					+ "(" + listSelect.size() + ")");

		}

	};

	/**
	 * Closes the screen without creating a group.
	 */
	@Override
	public void back(View view) {
		finish();
	}
}
