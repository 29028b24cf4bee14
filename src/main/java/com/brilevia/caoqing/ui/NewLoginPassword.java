/*
 * Shows the password step that follows NewLogin. It works in one of two modes chosen by the
 * boolean "login" extra: logging in an existing account, or signing up a new one, both using the
 * "email" extra. Login mode also offers a reset link that requests a temporary password and opens
 * ResetPassword. Submitting in login mode calls login once. Submitting in sign-up mode chains
 * register, editUserInfo and login, each started from the previous callback, with one loading
 * dialog held until the chain ends. A completed login stores the session in MyPreference and sets
 * result code 2, which NewLogin uses to close itself too.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.LoginSuccResponse;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.squareup.okhttp.ResponseBody;

import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.Response;

public class NewLoginPassword extends BaseActivity {
    /**
     * Read on submit and read again inside the sign-up chain, so the login there uses the password
     * as it is when that request starts.
     */
    private EditText mPassword;

    /**
     * Elapsed-realtime time in milliseconds of the last accepted submit tap; zero lets the first
     * one through.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login_password);
        init();
    }

    /**
     * Configures the screen for the mode in the "login" extra, then wires the back and submit
     * buttons; runs once from onCreate after the layout is set.
     */
    private void init() {
        mPassword = (EditText) findViewById(R.id.et_password);

        // Login mode: only here is the password-reset link shown and wired.
        if (getIntent().getBooleanExtra("login", false)) {
            findViewById(R.id.tv_password_reset).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_password_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialog();
                    // Requests a temporary password for the email from the extras.
                    API.get(NewLoginPassword.this).getRetrofitService().sendTempPassword(getIntent().getStringExtra("email")).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Response<ResponseBody> response) {
                            hideLoadingDialog();
                            // Only a successful response moves on to ResetPassword, passing the
                            // same email and closing this screen; otherwise the dialog just hides.
                            if (response.isSuccess()) {
                                Intent intent = new Intent(NewLoginPassword.this, ResetPassword.class);
                                intent.putExtra("email", getIntent().getStringExtra("email"));
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            hideLoadingDialog();
                            Log.d("_DEBUG_", t.toString());
                        }
                    });
                }
            });
        } else {
            // Sign-up mode: shows the terms text and relabels the prompt and the submit button.
            findViewById(R.id.tv_terms).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_submit)).setText(R.string.sign_up);
            ((TextView) findViewById(R.id.tv_enter_password_text)).setText(R.string.enter_password_to_signup);
        }

        findViewById(R.id.iv_back).setOnClickListener((v) -> {
            finish();
        });

        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-second tap filter as in NewLogin: a tap 600 ms after the last accepted
                // one is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                String email = getIntent().getStringExtra("email");

                // The password is not trimmed, so a password made only of spaces is sent as typed.
                if (mPassword.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter a password", Toast.LENGTH_SHORT).show();
                } else {
                    showLoadingDialog();

                    if (getIntent().getBooleanExtra("login", false)) {
                        API.get(NewLoginPassword.this).getRetrofitService().login(email, mPassword.getText().toString()).enqueue(new Callback<List<LoginSuccResponse>>() {
                            @Override
                            public void onResponse(Response<List<LoginSuccResponse>> response) {
                                hideLoadingDialog();

                                if (response.isSuccess()) {
                                    // Only the first list entry is read; an "error" status shows
                                    // its message and the user stays here.
                                    if (response.body().get(0).getStatus().equals("error")) {
                                        Toast.makeText(getApplicationContext(),response.body().get(0).getMessage(),Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The message field of a successful login holds the user
                                        // id.
                                        MyPreference.getInstance(NewLoginPassword.this).setUid(response.body().get(0).getMessage());
                                        MyPreference.getInstance(NewLoginPassword.this).setName(response.body().get(0).getUsername());
                                        MyPreference.getInstance(NewLoginPassword.this).setHeadImg(response.body().get(0).getPhoto());
                                        MyPreference.getInstance(NewLoginPassword.this).setEmail(email);
                                        MyPreference.getInstance(NewLoginPassword.this).setLogin(true);
                                        MyPreference.getInstance(NewLoginPassword.this).setEncrypt(false);
                                        // Result 2 tells NewLogin, which started this screen with
                                        // request code 1, to finish as well.
                                        setResult(2);
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                hideLoadingDialog();
                                Log.d("_DEBUG_", String.valueOf(t.getLocalizedMessage()));
                            }
                        });
                    } else {
                        // Builds a language string from two stored flags. If both flags are 1 it
                        // is "English Chinese"; if only the Chinese flag is 1 it is " Chinese"
                        // with a leading space; if neither is 1 it is empty.
                        String chinese = "";
                        String english = "";
                        if(MyPreference.getInstance(getApplicationContext()).getLanguageChinese()==1){chinese="Chinese";} //中文
                        if(MyPreference.getInstance(getApplicationContext()).getLanguageEnglish()==1){english="English";}
                        API.get(NewLoginPassword.this).getRetrofitService().register(email, mPassword.getText().toString(), english+(chinese.isEmpty()?"":" "+chinese)).enqueue(new Callback<List<Message>>() {
                            @Override
                            public void onResponse(Response<List<Message>> response) {

                                // The dialog is hidden in each failure branch here, and in the
                                // success branch it stays up for the next two requests.
                                if (response.body() == null || response.body().isEmpty()) {
                                    hideLoadingDialog();
                                    showToast("Failed. Try again later.");
                                } else if (response.body().get(0).getStatus().equals("error")) {
                                    hideLoadingDialog();
                                    Toast.makeText(getApplicationContext(), response.body().get(0).getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The login and encrypt flags change as soon as registration
                                    // succeeds, before the profile update and login below.
                                    MyPreference.getInstance(NewLoginPassword.this).setLogin(true);
                                    MyPreference.getInstance(NewLoginPassword.this).setEncrypt(false);
                                    //注册成功并登录,第一次登录更新用户参数
                                    String display_name="chumi"+(new Random().nextInt(10000)%9991+10);
                                    // Sends the generated display name with empty values for the
                                    // other profile fields and the stored latitude and longitude.
                                    API.get(NewLoginPassword.this).getRetrofitService().editUserInfo(display_name, "","","","","","","","","","","",MyPreference.getInstance(getApplication()).getLat(),MyPreference.getInstance(getApplication()).getLng()).enqueue(new Callback<List<Message>>() {
                                        @Override
                                        public void onResponse(Response<List<Message>> response) {
                                            // Runs on any response from editUserInfo, whatever its
                                            // content; only a network failure stops the chain
                                            // before this login.
                                            API.get(NewLoginPassword.this).getRetrofitService().login(email, mPassword.getText().toString()).enqueue(new Callback<List<LoginSuccResponse>>() {
                                                @Override
                                                public void onResponse(Response<List<LoginSuccResponse>> response) {
                                                    hideLoadingDialog();

                                                    if (response.body() == null || response.body().isEmpty()) {
                                                        showToast("Failed. Try again later.");
                                                    } else if (response.body().get(0).getStatus().equals("error")) {
                                                        Toast.makeText(getApplicationContext(),response.body().get(0).getMessage(),Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        MyPreference.getInstance(NewLoginPassword.this).setUid(response.body().get(0).getMessage());
                                                        MyPreference.getInstance(NewLoginPassword.this).setName(response.body().get(0).getUsername());
                                                        MyPreference.getInstance(NewLoginPassword.this).setHeadImg(response.body().get(0).getPhoto());
                                                        MyPreference.getInstance(NewLoginPassword.this).setEmail(email);
                                                        MyPreference.getInstance(NewLoginPassword.this).setLogin(true);
                                                        // A newly registered user starts with an empty tag
                                                        // string.
                                                        MyPreference.getInstance(NewLoginPassword.this).setUserTags("");
                                                        MyPreference.getInstance(NewLoginPassword.this).setEncrypt(false);
                                                        // Opens the profile editor for the new account
                                                        // before this screen returns result 2 and closes.
                                                        Intent intent = new Intent(getApplication(), campaign_profile_edit.class);
                                                        startActivity(intent);
                                                        setResult(2);
                                                        finish();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable t) {
                                                    hideLoadingDialog();
                                                    Log.d("_DEBUG_", t.toString());
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            // If the profile update fails, no login request is
                                            // made, but the login flag set after registration
                                            // stays true.
                                            hideLoadingDialog();
                                            Log.d("_DEBUG_", t.toString());
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {

                                hideLoadingDialog();
                                Log.d("_DEBUG_", t.toString());
                            }
                        });
                    }
                }
            }
        });
    }
}
