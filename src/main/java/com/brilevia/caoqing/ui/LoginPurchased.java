/*
 * Login screen for users who bought a ticket: email, password and a new password are sent in one
 * request, and the first element of the returned list decides the outcome. An "error" status shows
 * the server's message in a toast; any other status stores the user's id, name, photo and email in
 * MyPreference, marks the user logged in, joins the group chat of every event id in the reply,
 * then opens MainActivity. The preference encrypt flag is set on creation and cleared only after a
 * successful login. onResume closes the screen when a login is already stored.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.LoginSuccResponse;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainActivity;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class LoginPurchased extends BaseActivity {
    private ImageView goBack;
    private TextView password,newPassword;
    private Button login_btn;
    private TextView email;
    /**
     * The list the login request returns; only message.get(0) is read.
     */
    private Call<List<LoginSuccResponse>> callListMessage;
    private List<LoginSuccResponse> message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_purchased);
        login_btn = (Button) findViewById(R.id.login_btn);
        email = (TextView) findViewById(R.id.email);
        password = (TextView) findViewById(R.id.password);
        newPassword = (TextView) findViewById(R.id.new_password);
        goBack = (ImageView) findViewById(R.id.back);
        // Turned on here and turned off only in the success branch below, so it stays on if the
        // user leaves without logging in.
        MyPreference.getInstance(this).setEncrypt(true);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginPurchased.this.finish();
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments go in the service's order: password, email, then the new password.
                API.get(LoginPurchased.this).getRetrofitService().loginWithPurchased(password.getText().toString(), email.getText().toString(), newPassword.getText().toString()).enqueue(new Callback<List<LoginSuccResponse>>() {
                    @Override
                    public void onResponse(Response<List<LoginSuccResponse>> response) {
                        if (response.isSuccess()) {
                            message = response.body();
                            // A null body ends the handler without feedback to the user.
                            if (message != null) {
                                if (message.get(0).getStatus().equals("error")) {
                                    Toast.makeText(getApplicationContext(), message.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // On success the message field holds the user id, while on an
                                    // error status it holds the text shown in the toast.
                                    MyPreference.getInstance(LoginPurchased.this).setUid(message.get(0).getMessage());
                                    MyPreference.getInstance(LoginPurchased.this).setName(message.get(0).getUsername());
                                    MyPreference.getInstance(LoginPurchased.this).setHeadImg(message.get(0).getPhoto());
                                    MyPreference.getInstance(LoginPurchased.this).setEmail(email.getText().toString());
                                    MyPreference.getInstance(LoginPurchased.this).setLogin(true);
                                    MyPreference.getInstance(LoginPurchased.this).setEncrypt(false);
                                    // Each event id gets its own request for the event's title and
                                    // link, which are needed to join its group chat; the loop only
                                    // enqueues them.
                                    for (final String acid : message.get(0).getAcid()) {
                                        API.get(LoginPurchased.this).getRetrofitService().getActivityInfo(acid).enqueue(new Callback<Activity>() {
                                            @Override
                                            public void onResponse(Response<Activity> response) {
                                                if (response.isSuccess()) {
                                                    ChumiUtils.joinGroupChatWithoutStart(LoginPurchased.this, acid, response.body().getTitle(), response.body().getLink());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Throwable t) {
                                                Log.d("_DEBUG_", t.getLocalizedMessage());
                                            }
                                        });
                                    }
                                    // MainActivity opens without waiting for the join requests,
                                    // whose callbacks may finish after this screen has closed.
                                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    LoginPurchased.this.finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.d("ss", t.toString());
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a login is stored, returning to this screen closes it.
        if (MyPreference.getInstance(getApplication()).isLogin()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result shows the loading dialog, whatever its codes or data.
        showLoadingDialog();
    }
}
