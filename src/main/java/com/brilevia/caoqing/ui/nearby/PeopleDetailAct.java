/*
 * Shows one user's profile, looked up by the "uid" intent extra, and offers chat, add-friend and
 * remove-friend actions for that user. The click listeners are set up first, and then getData
 * stores user_id and starts the profile request. The user_id and user fields link the two: the
 * friend requests send user_id, and chat waits for user, which is filled in only when the profile
 * response arrives. All three network calls run through Retrofit callbacks that hide the loading
 * dialog and report the result with a toast.
 */
package com.brilevia.caoqing.ui.nearby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.ui.AccountVerification;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.view.DialogWithYesOrNoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class PeopleDetailAct extends BaseActivity {

    private ImageView imageView;
    private TextView description_tv;
    private TextView cityinprofile;
    private TextView ages;
    TextView tvFollow1;
    TextView tvFollow2;
    TextView tvFollow3;
    ImageView ivMan;
    ImageView ivWoman;
    LinearLayout lyChat;
    LinearLayout lyAddfriend;
    LinearLayout lyDefriend;
    /**
     * Set from the "uid" extra in getData, which init calls before returning, so the id is already
     * there when the first tap can happen.
     */
    private String user_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_people);
        init();
    }

    private void init() {
        initAppBar("", R.id.top_toolbar);

        imageView = (ImageView) findViewById(R.id.campaign_imageView);
        description_tv = (TextView) findViewById(R.id.campaign_description);
        cityinprofile = (TextView) findViewById(R.id.cityinprofile);
        ages = (TextView) findViewById(R.id.ages);
        tvFollow1 = (TextView) findViewById(R.id.tv_num1);
        tvFollow2 = (TextView) findViewById(R.id.tv_num2);
        tvFollow3 = (TextView) findViewById(R.id.tv_num3);
        ivMan = (ImageView) findViewById(R.id.iv_man);
        ivWoman = (ImageView) findViewById(R.id.iv_woman);
        lyChat = (LinearLayout) findViewById(R.id.ly_chat);
        lyAddfriend = (LinearLayout) findViewById(R.id.ly_addfriend);
        lyDefriend = (LinearLayout) findViewById(R.id.ly_defriend);

        // A stored VIP value below 5.0 sends the user to AccountVerification instead of opening a
        // chat. At 5.0 or above, a tap starts a chat only once the profile has loaded.
        lyChat.setOnClickListener((View v) -> {
            //im
            //检查的等级是否能聊天
            if(MyPreference.getInstance(getApplication()).getVip() < 5.0){
                //跳转到获取A等级
                Intent intent = new Intent(getApplication(),AccountVerification.class);
                intent.putExtra("emailVerification",true);
                startActivity(intent);
            }else if (user != null) {
                // The user info is cached before the chat starts, so the chat screen can show this
                // user's name and photo. The photo URL is the image host plus getUserPhoto(). The
                // user field is set only when the getUserInfo response has arrived, so before
                // that a tap does nothing.
                RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(user.get_id(), user.getUsername(), Uri.parse("http://images.example/" +user.getUserPhoto())));
                RongIM.getInstance().startPrivateChat(this, user.get_id(), user.getUsername());
            }
        });
        // Adding a friend needs a yes on the edit dialog. Only executeEditEvent starts the
        // request; the other two callbacks do nothing.
        lyAddfriend.setOnClickListener((View v)->{
            DialogWithYesOrNoUtils.getInstance().showEditDialog(this,getString(R.string.add_text),getString(R.string.add_friend),new DialogWithYesOrNoUtils.DialogCallBack() {
                @Override
                public void executeEvent() {

                }

                @Override
                public void executeEditEvent(String editText) {
                    showLoadingDialog();
                    // The request sends only user_id. The text typed in the dialog is not part of
                    // the call.
                    API.get(PeopleDetailAct.this).getRetrofitService().addFriend(user_id).enqueue(new Callback<List<Message>>() {
                        @Override
                        public void onResponse(Response<List<Message>> response) {
                            hideLoadingDialog();
                            // Only the status of the first Message in the body is checked. A
                            // response that is not successful hides the dialog and shows no toast.
                            if(response.isSuccess()){
                                if("success".equals(response.body().get(0).getStatus())){
                                    showToast(getString(R.string.load_success));
                                }else {
                                    showToast(getString(R.string.load_failed));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.d("ss",t.toString());
                            hideLoadingDialog();
                            // String.valueOf turns a null message into the text "null" rather than
                            // passing null to the toast.
                            showToast(String.valueOf(t.getLocalizedMessage()));
                        }
                    });
                }

                @Override
                public void updatePassword(String data, String extra) {

                }
            });
        });
        // Unlike adding, removing a friend sends the request at once, with no confirmation dialog.
        // The result handling is the same as for adding.
        lyDefriend.setOnClickListener((View v)->{
            showLoadingDialog();
            API.get(PeopleDetailAct.this).getRetrofitService().deFriend(user_id).enqueue(new Callback<List<Message>>() {
                @Override
                public void onResponse(Response<List<Message>> response) {
                    hideLoadingDialog();
                    if(response.isSuccess()){
                        if("success".equals(response.body().get(0).getStatus())){
                            showToast(getString(R.string.load_success));
                        }else {
                            showToast(getString(R.string.load_failed));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    hideLoadingDialog();
                    showToast(String.valueOf(t.getLocalizedMessage()));
                }
            });
        });
        getData();

    }

    /**
     * Stays null until getUserInfo returns a body, and also if the request fails. The chat click
     * checks it before using it.
     */
    private User user;

    private void getData() {
        user_id = getIntent().getStringExtra("uid");
        // The response fills the toolbar title, counters, text fields, gender icon, age and photo
        // in one pass.
        API.get(PeopleDetailAct.this).getRetrofitService().getUserInfo(user_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Response<User> response) {
                user = response.body();
                // An empty body shows a failure toast, and the views keep their layout defaults.
                if (user == null) {
                    showToast(getString(R.string.load_failed));
                    return;
                }
                initAppBar(user.getUsername(), R.id.top_toolbar);
                // A negative total count is shown as "0", so "-1" becomes "0". The other two
                // counters show the lengths of the channel and tag arrays.
                tvFollow1.setText(Integer.valueOf(user.getAcTotalNumberCount()) < 0 ?"0":user.getAcTotalNumberCount());
                tvFollow2.setText(user.getMyVipChannel().length + "");
                tvFollow3.setText(user.getVipTags().length + "");

                description_tv.setText(user.getDescription());
                cityinprofile.setText(user.getCityToLive());
                int current = Calendar.getInstance().get(Calendar.YEAR);
                int age = 0;
                // Age is computed only when the birthday is non-empty and has a '-'. Its first
                // part is read as the birth year, and the result counts the current year too: a
                // birth year 30 years back gives 31. Otherwise age stays 0.
                if (!"".equals(user.getBirthday()) && user.getBirthday() != null && user.getBirthday().contains("-")) {
                    age = current - Integer.parseInt(user.getBirthday().split("-")[0]) + 1;
                }
                // Only the exact string "Male" shows the man icon. Any other value, null included,
                // shows the woman icon. Age text is set the same way in both branches.
                if ("Male".equals(user.getGender())) {
                    ivMan.setVisibility(View.VISIBLE);
                    ivWoman.setVisibility(View.GONE);
                    ages.setText(age + "");
                } else {
                    ivMan.setVisibility(View.GONE);
                    ivWoman.setVisibility(View.VISIBLE);
                    ages.setText(age + "");
                }
                // With no photo name, the image view keeps whatever the layout gave it.
                if (user.getUserPhoto() != null && !user.getUserPhoto().isEmpty()) {
                    ImageLoader.getInstance().displayImage("http://images.example/" + user.getUserPhoto(), imageView);
                }
            }

            // A failed request is ignored. No toast is shown, and user stays null, so tapping chat
            // does nothing.
            @Override
            public void onFailure(Throwable t) {

            }
        });
    }
}
