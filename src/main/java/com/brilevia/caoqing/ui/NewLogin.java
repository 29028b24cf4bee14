/*
 * Runs the first sign-in screen, which offers two paths. On one, the user types an email; it is
 * checked against a pattern, looked up on the server, and then the password screen opens. On the
 * other, the user signs in with the Facebook login button. The email path starts NewLoginPassword
 * with request code 1, and onActivityResult closes this screen when that child returns result code
 * 2. The Facebook path needs onActivityResult to pass every result to callbackManager, which hands
 * the login result to the callback registered in init. getLoginInfo then fetches the Graph profile
 * and registers it with the server.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.FacebookUser;
import com.brilevia.caoqing.models.LoginSuccResponse;
import com.brilevia.caoqing.models.ReturnCode;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;

public class NewLogin extends BaseActivity {
    private EditText mEmail;
    /**
     * Created in init and fed from onActivityResult, so init must have run before any result
     * arrives, or the forwarding call there has nothing to deliver to.
     */
    CallbackManager callbackManager;

    /**
     * Elapsed-realtime time in milliseconds of the last accepted tap on the next button; starting
     * at zero lets the first tap through.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        init();

    }

    /**
     * Wires the close and next buttons, sets up the Facebook button and its permissions, and
     * registers the Facebook login callback; called once from onCreate after the layout is set so
     * every findViewById resolves.
     */
    private void init() {
        FacebookSdk.setClientToken(null);
        mEmail = (EditText) findViewById(R.id.et_email);

        LoginButton loginButton = (LoginButton) findViewById(R.id.fb_login);

        // The email permission lets the Graph request in getLoginInfo return an email field;
        // without it the id-based fallback address is used.
        loginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_birthday", "user_friends"));

        // Set true on entering the screen; a successful login sets it back to false, either in
        // getLoginInfo below or in NewLoginPassword.
        MyPreference.getInstance(this).setEncrypt(true);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps less than one second after the last accepted one: with an accepted
                // tap at 5000 ms, a tap at 5600 is ignored and a tap at 6100 goes through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The pattern check runs on trimmed text, so leading or trailing spaces alone do
                // not reject the address.
                if (!checkEmail(mEmail.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "Invalid email address", Toast.LENGTH_SHORT).show();
                    return;
                }

                showLoadingDialog();
                // Asks the server whether the typed address is known; the loading dialog shown
                // above stays up until one of the two callbacks hides it.
                API.get(NewLogin.this).getRetrofitService().checkEmailExistence(mEmail.getText().toString()).enqueue(new Callback<List<ReturnCode>>() {
                    @Override
                    public void onResponse(Response<List<ReturnCode>> response) {
                        hideLoadingDialog();
                        // A non-success response or an empty list leaves the user on this screen
                        // with no message.
                        if (response.isSuccess() && response.body().size() > 0) {
                            // A "success" status opens the password screen without the login
                            // extra, which NewLoginPassword treats as sign-up mode. Any other
                            // status adds login=true, which selects login mode there.
                            if (response.body().get(0).getStatus().equals("success")) {
                                Intent intent = new Intent(NewLogin.this, NewLoginPassword.class);
                                intent.putExtra("email", mEmail.getText().toString());
                                // Request code 1 is matched in onActivityResult together with
                                // result code 2.
                                startActivityForResult(intent, 1);
                            } else {
                                Intent intent = new Intent(NewLogin.this, NewLoginPassword.class);
                                intent.putExtra("email", mEmail.getText().toString());
                                intent.putExtra("login", true);
                                startActivityForResult(intent, 1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network failure only hides the dialog; no message is shown.
                        hideLoadingDialog();
                    }
                });
            }
        });


        FacebookSdk.sdkInitialize(getApplicationContext());
        // Clears any current Facebook session, so the button starts a fresh login rather than
        // reusing a stored token.
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.setCurrentAccessToken(null);
        }
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
              Log.i("facebook", loginResult.toString());

                loginResult.getAccessToken().getUserId();
                // The token from the result authorises the Graph request that getLoginInfo sends.
                getLoginInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.i("facebook", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
               Log.i("facebook", error.toString());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // Passes every result to the Facebook callback manager; this is how a login started by the
        // LoginButton reaches onSuccess, onCancel or onError above.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // NewLoginPassword sets result 2 after a successful login or sign-up, so this screen
        // closes as well and the user does not return to it.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    /**
     * Returns true only if the whole string matches. The local part is letter-digit runs joined by
     * single dash, underscore, dot or pipe characters. After the at-sign come one or more labels,
     * each ending in a dot, and a final part of at least two letters. For example, a local part
     * "a.b" passes but "a..b" fails, and a domain ending ".c" fails because the last part has one
     * letter.
     */
    private static boolean checkEmail(String mail) {
        Pattern p;

        try {
            p = Pattern.compile("^[a-z0-9A-Z]+([-|_|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

            Matcher m = p.matcher(mail);
            return m.matches();
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Sends an asynchronous Graph "me" request with the token. When it completes, a FacebookUser
     * is built from the returned fields and sent to registerFromFacebook. On success the session
     * is stored and the screen closes; on an error status the server message is shown.
     */
    private void getLoginInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    FacebookUser bean = new FacebookUser();
                    try {
                        // optString returns an empty string for absent keys, so missing name,
                        // gender or names become empty values rather than nulls.
                        JSONObject obj = new JSONObject(object.toString());
                        bean.setId(obj.optString("id"));
                        bean.setName(obj.optString("name"));
                        bean.setGender(obj.optString("gender"));
                        bean.setPicture( obj.optJSONObject("picture").optJSONObject("data").optString("url"));
                        bean.setFirst_name(obj.optString("first_name"));
                        bean.setLast_name(obj.optString("last_name") );
                        String email = obj.optString("email");
                        if(email==null||email.isEmpty()){
                            bean.setEmail(obj.optString("id")+"@facebook.com"); //当邮箱为空时，使用id进行登录
                            }else{
                                bean.setEmail(email);}
                            // Registers the account with the email, two empty strings, then name,
                            // gender and picture URL.
                            API.get(NewLogin.this).getRetrofitService().registerFromFacebook(bean.getEmail(),"","",bean.getName(),bean.getGender(),bean.getPicture()).enqueue(new Callback<List<LoginSuccResponse>>() {
                                @Override
                                public void onResponse(Response<List<LoginSuccResponse>> response) {
                                    List<LoginSuccResponse> list =response.body();
                                    // A null body, as from a failed HTTP response, or an empty
                                    // list gets a generic retry message.
                                    if(list == null || list.isEmpty()){
                                        showToast("Failed. Try again later.");
                                    }
                                    else if(list.get(0).getStatus().equals("error")){
                                        Toast.makeText(NewLogin.this.getApplicationContext(),list.get(0).getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                    else{ //设置数据
                                        // On success the message field carries the user id that is
                                        // stored as uid.
                                        MyPreference.getInstance(NewLogin.this).setUid(list.get(0).getMessage());
                                        MyPreference.getInstance(NewLogin.this).setName(list.get(0).getUsername());
                                        MyPreference.getInstance(NewLogin.this).setEmail(bean.getEmail());
                                        MyPreference.getInstance(NewLogin.this).setLogin(true);
                                        MyPreference.getInstance(NewLogin.this).setEncrypt(false);
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    Log.d("ss",t.toString());
                                }
                            });
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The fields requested here include every key read in onCompleted above.
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(bundle);
        request.executeAsync();
    }

}
