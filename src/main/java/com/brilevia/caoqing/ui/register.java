/*
 * Runs account sign-up: the email and password are checked locally, then three server calls are
 * chained, each started from the previous one's onResponse. Registration runs first. A non-error
 * status leads to editUserInfo, which sends a generated default user name and the stored
 * coordinates. A login with the same credentials then fetches the user id, name and photo into
 * MyPreference before the profile editing screen opens. A loading dialog is shown once before the
 * chain and hidden on each outcome that ends it.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.graphics.Color;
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
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.LoginSuccResponse;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Response;

public class register extends BaseActivity {
    private Button reg_btn;
    private ImageView goBack;
    private TextView email,password;
    /**
     * Holds the latest body of the register call; only that call's callback reads it.
     */
    private List<Message> message;
    private List<LoginSuccResponse> loginMessages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);
        reg_btn = (Button)findViewById(R.id.signUpBtn);
        goBack = (ImageView)findViewById(R.id.back);
        email = (TextView)findViewById(R.id.email);
        password=(TextView)findViewById(R.id.password);
        // The back image only finishes the activity; nothing here cancels requests already
        // enqueued.
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register.this.finish();
            }
        });

        reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Checks stop at the first failure: the trimmed email must pass checkEmail, then
                // the password must be non-empty. The password is not trimmed, so a value made
                // only of spaces passes.
                if(!checkEmail(email.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "Invalid email address", Toast.LENGTH_SHORT).show();
                }
                else if(password.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please input password", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The dialog stays up across all three requests, and each branch that ends the
                    // chain, success or failure, hides it.
                    showLoadingDialog();

                    String lag_zh = "";
                    String lag_en = "";

                    if(MyPreference.getInstance(getApplicationContext()).getLanguageChinese()==1){
                        lag_zh = "Chinese";
                    }

                    if(MyPreference.getInstance(getApplicationContext()).getLanguageEnglish()==1){
                        lag_en = "English";
                    }

                    // The third argument joins the labels: both flags give "English Chinese",
                    // English alone gives "English", Chinese alone gives " Chinese" with a leading
                    // space, and neither gives an empty string.
                    API.get(register.this)
                            .getRetrofitService()
                            .register(email.getText().toString(),password.getText().toString(),lag_en+(lag_zh.isEmpty()?"":" "+lag_zh))
                            .enqueue(new retrofit.Callback<List<Message>>() {
                                @Override
                                public void onResponse(Response<List<Message>> response) {
                                    message = response.body();
                                    // Only the first element's status is read. An error status
                                    // leaves no body, and any status other than "error" counts as
                                    // success.
                                    if (message == null || message.isEmpty()) {
                                        hideLoadingDialog();
                                        showToast("Failed. Try again later.");
                                    } else if (message.get(0).getStatus().equals("error")) {
                                        hideLoadingDialog();
                                        Toast.makeText(getApplicationContext(), message.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Login flags are written as soon as registration
                                        // succeeds, before the follow-up calls, so they stay set
                                        // even if editUserInfo or login later fails.
                                        MyPreference.getInstance(register.this).setLogin(true);
                                        MyPreference.getInstance(register.this).setEncrypt(false);
                                        // Random default user name suffix between 10 and 10000
                                        int i = new Random().nextInt(10000);
                                        // nextInt gives 0 to 9999; the modulo folds 9991 to 9999
                                        // onto 0 to 8, and adding 10 shifts the range. For
                                        // example, 9995 becomes 4 and then 14, and so does 4, so
                                        // suffixes 10 to 18 come out twice as often as the rest.
                                        i = i % 9991;
                                        i = i + 10;

                                        // Sends the generated name, such as chumi14, with empty
                                        // strings for the other profile fields and the latitude
                                        // and longitude read from MyPreference.
                                        API.get(register.this)
                                                .getRetrofitService()
                                                .editUserInfo("chumi" + i, "", "", "", "", "", "", "", "", "", "", "", MyPreference.getInstance(getApplication()).getLat(), MyPreference.getInstance(getApplication()).getLng())
                                                .enqueue(new retrofit.Callback<List<Message>>() {
                                                    @Override
                                                    public void onResponse(Response<List<Message>> response) {
                                                        // Login starts whatever editUserInfo returned, since
                                                        // its body is never read; only an onFailure stops
                                                        // the chain. Email and password are read from the
                                                        // fields again here, not taken from values captured
                                                        // at the first click.
                                                        API.get(register.this)
                                                                .getRetrofitService()
                                                                .login(email.getText().toString(), password.getText().toString())
                                                                .enqueue(new retrofit.Callback<List<LoginSuccResponse>>() {
                                                                    @Override
                                                                    public void onResponse(Response<List<LoginSuccResponse>> response) {
                                                                        loginMessages = response.body();
                                                                        if (loginMessages == null || loginMessages.isEmpty()) {
                                                                            hideLoadingDialog();
                                                                            showToast("Failed. Try again later.");
                                                                        } else if (loginMessages.get(0).getStatus().equals("error")) {
                                                                            hideLoadingDialog();
                                                                            Toast.makeText(getApplicationContext(), loginMessages.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                                                                        } else {
                                                                            hideLoadingDialog();
                                                                            // On success the first element's message is stored
                                                                            // as the user id, alongside the name and photo from
                                                                            // the same element.
                                                                            MyPreference.getInstance(register.this).setUid(loginMessages.get(0).getMessage());
                                                                            MyPreference.getInstance(register.this).setName(loginMessages.get(0).getUsername());
                                                                            MyPreference.getInstance(register.this).setHeadImg(loginMessages.get(0).getPhoto());
                                                                            MyPreference.getInstance(register.this).setEmail(email.getText().toString());
                                                                            MyPreference.getInstance(register.this).setLogin(true);
                                                                            MyPreference.getInstance(register.this).setUserTags("");
                                                                            MyPreference.getInstance(register.this).setEncrypt(false);
                                                                            // Opens campaign_profile_edit and finishes this
                                                                            // activity, so back navigation from there does not
                                                                            // return to the sign-up form.
                                                                            Intent intent = new Intent(getApplication(), campaign_profile_edit.class);
                                                                            startActivity(intent);
                                                                            register.this.finish();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFailure(Throwable t) {
                                                                        // Each of the three onFailure handlers logs the
                                                                        // throwable under the tag "ss", hides the dialog and
                                                                        // shows the same toast.
                                                                        Log.d("ss", t.toString());
                                                                        hideLoadingDialog();
                                                                        showToast("Failed. Try again later.");
                                                                    }
                                                                });
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable t) {
                                                        // A failure here ends the chain before login, even
                                                        // though registration succeeded and the login flags
                                                        // are already set.
                                                        Log.d("ss", t.toString());
                                                        hideLoadingDialog();
                                                        showToast("Failed. Try again later.");
                                                    }
                                                });

                                    }

                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    Log.d("ss", t.toString());
                                    hideLoadingDialog();
                                    showToast("Failed. Try again later.");
                                }
                            });
                }
            }
        });
    }

    /**
     * Returns true only when the whole string matches; any exception during compiling or matching,
     * such as one from a null argument, yields false instead.
     */
    public static boolean checkEmail(String email) {
        boolean flag;

        try {
            String check = "^[a-z0-9A-Z]+([-|_|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

            Pattern regex = Pattern.compile(check);

            Matcher matcher = regex.matcher(email);

            flag = matcher.matches();

        } catch (Exception e) {

            flag = false;

        }

        return flag;

    }
}
