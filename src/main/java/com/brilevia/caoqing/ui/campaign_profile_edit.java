/*
 * Edits the signed-in user's profile. On create, the activity fills five text fields from the
 * values stored in MyPreference and keeps the chosen gender in its own field, which an action
 * sheet updates. The single menu item sends every field to the server in one editUserInfo call. On
 * success it stores the new name, pushes refreshed user info to RongIM, clears the getUserInfo
 * preference flag and closes; on failure it stays open.
 */
package com.brilevia.caoqing.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.ui.base.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

import zhangphil.iosdialog.widget.ActionSheetDialog;

public class campaign_profile_edit extends BaseActivity {

    EditText username;
    EditText campaign_edit_description;
    EditText etCity;
    EditText etGender;
    EditText etZhuanye;



    /**
     * Raw gender value sent to the server ("Male" or "Female" once picked), kept apart from the
     * localized label shown in etGender; starts as the stored sex.
     */
    private String gender;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_profile_edit);
        initAppBar(getString(R.string.edit_profile), R.id.top_toolbar);

        username=(EditText) findViewById(R.id.username);
        campaign_edit_description=(EditText) findViewById(R.id.campaign_edit_description);
        etCity=(EditText) findViewById(R.id.et_city);
        etGender=(EditText) findViewById(R.id.et_gender);
        etZhuanye=(EditText) findViewById(R.id.et_zhuanye);

        // The stored sex is compared case-insensitively below, so "MALE" or "male" both show the
        // male label; any other stored value leaves etGender empty while gender still carries that
        // value to the server.
        gender=MyPreference.getInstance(getApplication()).getSex();
        etCity.setText(MyPreference.getInstance(getApplication()).getCity());
        etZhuanye.setText(MyPreference.getInstance(getApplication()).getOccupation());
        campaign_edit_description.setText(MyPreference.getInstance(getApplication()).getDesc());
        username.setText(MyPreference.getInstance(this).getName());

        if(gender.toLowerCase().equals("male")){
            etGender.setText(getString(R.string.male));
        }
        else if(gender.toLowerCase().equals("female")){
            etGender.setText(getString(R.string.female));
        }

        // The gender field opens a two-item sheet instead of being typed into; each item sets both
        // gender and the shown label so the two stay in step.
        etGender.setOnClickListener(v -> {
            ActionSheetDialog actionSheetDialog=new ActionSheetDialog(this).builder();
            actionSheetDialog.setTitle(getString(R.string.gender));
            actionSheetDialog.addSheetItem(getString(R.string.male), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    gender="Male";
                    etGender.setText(getString(R.string.male));
                }
            });
            actionSheetDialog.addSheetItem(getString(R.string.female), ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    gender="Female";
                    etGender.setText(getString(R.string.female));
                }
            });
            actionSheetDialog.show();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_item, menu);
        // The save title is applied only when the inflated menu holds exactly one item, the one
        // matched by R.id.one_item below.
        if (menu.size() == 1) {
            menu.getItem(0).setTitle(getString(R.string.me_self_save));
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.one_item) {
            // The arguments are username, an empty string, gender, city, description, six empty
            // strings, occupation, then latitude and longitude from preferences; positions this
            // screen has no input for receive empty strings.
            API.get(this).getRetrofitService()
                    .editUserInfo(username.getText().toString(),"",gender,etCity.getText().toString(),
                            campaign_edit_description.getText().toString(),"","","","","","",
                            etZhuanye.getText().toString(),MyPreference.getInstance(getApplication()).getLat(),MyPreference.getInstance(getApplication()).getLng())
                    .enqueue(new Callback<List<Message>>() {
                        @Override
                        public void onResponse(Response<List<Message>> response) {
                            // A non-success HTTP status only shows a toast, leaving preferences
                            // untouched and the screen open so the user can press save again.
                            if (!response.isSuccess()) {
                                showToast("Failed. Try again later.");
                                return;
                            }
                            // Only the name is written back locally; city, description, occupation
                            // and gender changes are held only by the server call above.
                            MyPreference.getInstance(campaign_profile_edit.this).setName(username.getText().toString());
                            String nameuser = MyPreference.getInstance(campaign_profile_edit.this).getName();
                            // An empty name becomes "someone", so clearing the username field
                            // still gives the chat client a non-empty display name.
                            if ("".equals(nameuser)) {
                                nameuser = "someone";
                            }
                            // The chat identity combines the stored uid, the resolved name, and an
                            // avatar URI made by appending the stored head-image path to a fixed
                            // base URL.
                            UserInfo userInfo = new UserInfo(
                                    MyPreference.getInstance(campaign_profile_edit.this).getUid(),
                                    nameuser,
                                    Uri.parse("http://cdn.example/" + MyPreference.getInstance(campaign_profile_edit.this).getHeadImg())
                            );
                            RongIM.getInstance().setCurrentUserInfo(userInfo);
                            MyPreference.getInstance(campaign_profile_edit.this.getApplication()).setGetUserInfo(false);
                            finish();
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            // A transport failure is only logged; no toast is shown and the screen
                            // stays open.
                            Log.d("_DEBUG_", String.valueOf(t.getLocalizedMessage()));

                        }
                    });

            // Returning true marks the save item handled; any other item falls through to the base
            // class.
            return true;}
        return super.onOptionsItemSelected(item);
    }
}
