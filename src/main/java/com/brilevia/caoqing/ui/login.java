/*
 * Sign-in screen with two paths: email and password through the API login call, or a Facebook
 * login whose profile is fetched in getLoginInfo and sent to registerFromFacebook. Both paths
 * treat a reply whose first element has status "error" as a refusal and show its message. Any
 * other status means success: the reply's message is stored as the uid, login is set true,
 * encryption is switched off and MainTabActivity replaces this screen. onActivityResult must
 * forward to callbackManager, created in onCreate, for Facebook results to reach their callback.
 * onResume closes the screen whenever the stored login flag is already true.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.Created;
import com.brilevia.caoqing.models.FacebookUser;
import com.brilevia.caoqing.models.LoginSuccResponse;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainTabActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class login extends BaseActivity {


    private TextView bought;
    private TextView forgotPassword;
    /**
     * Kept as fields so the request objects outlive the click or call that created them; only
     * getData and the password button assign them.
     */
    private Call<List<Created>> callListActivity;
    private Call<List<LoginSuccResponse>> callListMessage;
    CallbackManager callbackManager;
    LoginButton loginButton;
    private Button login_btn;
    /**
     * Holds the last login reply from either path; both callbacks overwrite it before reading
     * element 0.
     */
    private List<LoginSuccResponse> message;
    private TextView email, password, login_to_register;
    /**
     * Starts empty; getData only logs its size.
     */
    private List<Activity> listActivity = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtils.setWindowStatusBarColor(this, android.graphics.Color.BLACK);
        FacebookSdk.setClientToken(null);
        bought = (TextView) findViewById(R.id.bought);
        login_btn = (Button) findViewById(R.id.login_btn);
        login_to_register = (TextView) findViewById(R.id.login_to_register);
        forgotPassword = (TextView) findViewById(R.id.forgot_password);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Permissions requested by the Facebook button; the email and birthday fields asked for in
        // getLoginInfo depend on these grants.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
        email = (TextView) findViewById(R.id.email);
        password = (TextView) findViewById(R.id.password);
        // Set true on entering the screen and set false by each successful login, so it is true
        // until a sign-in completes.
        MyPreference.getInstance(this).setEncrypt(true);
        bought.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(login.this, LoginPurchased.class);
                startActivity(intent);
            }
        });


        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(login.this, TemporaryPasswordPage.class);
                startActivity(intent);
            }
        });
        // 登录按钮的处理
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Credentials are read when the button is pressed, not when the screen opens, and
                 // are sent asynchronously.
                 callListMessage =
                        API.get(login.this).getRetrofitService()
                                .login(email.getText().toString(), password.getText().toString());
                callListMessage.enqueue(new Callback<List<LoginSuccResponse>>() {
                    @Override
                    public void onResponse(Response<List<LoginSuccResponse>> response) {
                        message = response.body();
                        // Only the first element of the reply is read. When the status is "error",
                        // its message is the text to show; an error status leaves no body.
                        if(message == null || message.isEmpty()){
                            showToast("Failed. Try again later.");
                        } else if(message.get(0).getStatus().equals("error")){
                            Toast.makeText(getApplicationContext(), message.get(0).getMessage(),Toast.LENGTH_SHORT).show();
                        } else{
                            // On success the reply's message field carries the user id; username
                            // and photo come from the reply, while the email is taken from the
                            // input field.
                            MyPreference.getInstance(login.this).setUid(message.get(0).getMessage());
                            MyPreference.getInstance(login.this).setName(message.get(0).getUsername());
                            MyPreference.getInstance(login.this).setHeadImg(message.get(0).getPhoto());
                            MyPreference.getInstance(login.this).setEmail(email.getText().toString());
                            MyPreference.getInstance(login.this).setLogin(true);
                            MyPreference.getInstance(login.this).setEncrypt(false);
                            // The screen finishes after starting the main tabs, so Back does not
                            // return to the login form.
                            Intent intent2 = new Intent(getApplicationContext(), MainTabActivity.class);
                            startActivity(intent2);
                            finish();

                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {

                        // A transport failure is only logged; the user gets no toast and can press
                        // the button again.
                        Log.d("ss", t.toString());

                    }
                });


            }


        });
        login_to_register.setOnClickListener(new View.OnClickListener() {//创建点击事件
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(login.this, register.class);
                startActivity(intent);
            }
        });

        // Any cached Facebook access token is cleared after initialization, so each visit to this
        // screen needs a fresh Facebook login rather than reusing an earlier session.
        FacebookSdk.sdkInitialize(getApplicationContext());
        if(AccessToken.getCurrentAccessToken()!=null){
            AccessToken.setCurrentAccessToken(null);
        }
        // Must exist before any activity result arrives, because onActivityResult hands every
        // result to it to reach the callback registered below.
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i("facebook",loginResult.toString());
                        String userId = loginResult.getAccessToken().getUserId();
                        // The granted token is passed on to fetch the profile; the user id read
                        // just above is not used further.
                        getLoginInfo(loginResult.getAccessToken());

                    }

                    @Override
                    public void onCancel() {
                        Log.i("facebook","cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i("facebook",exception.toString());

                    }
                });

    }
    /**
     * Builds a Graph "me" request whose callback does the server registration, attaches the field
     * list after the callback is defined, then runs it asynchronously, so this method returns
     * before any profile data arrives.
     */
    public void getLoginInfo(AccessToken accessToken){
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {//baseInfo：是返回的json对象

                // A null profile object ends the flow silently; no toast or retry follows.
                if (object != null) {
                    String id = object.optString("id");
                    String name = object.optString("name");
                    String sex = object.optString("gender");
                    String email = object.optString("email");
                    // The picture URL is nested under picture.data.url in the Graph reply.
                    String imgURL = object.optJSONObject("picture").optJSONObject("data").optString("url");
                    String local = object.optString("locale");
                    FacebookUser bean = new FacebookUser();

                    try{
                        // The bean is filled from a fresh parse of the profile's string form, not
                        // from the object handed to the callback.
                        JSONObject json = new org.json.JSONObject(object.toString());
                        bean.setId(json.optString("id"));
                        bean.setName(json.optString("name"));
                        bean.setGender(json.optString("gender"));
                        bean.setPicture(json.optJSONObject("picture").optJSONObject("data").optString("url"));
                        bean.setFirst_name(json.optString("first_name"));
                        bean.setLast_name(json.optString("last_name"));
                        if(email!=null && !email.isEmpty()){
                            bean.setEmail(email);
                        }else{
                            bean.setEmail(json.optString("id")+"@facebook.com");
                        }
                        // Sends the email, two empty strings, name, gender and picture URL; the
                        // server answers with the same reply shape as the password login.
                        API.get(login.this).getRetrofitService()
                                .registerFromFacebook(bean.getEmail(),"",
                                        "",bean.getName(),bean.getGender(),bean.getPicture())
                                .enqueue(new Callback<List<LoginSuccResponse>>() {
                                    @Override
                                    public void onResponse(Response<List<LoginSuccResponse>> response) {

                                        message = response.body();
                                        // Same status rule as the password path, but this branch
                                        // does not store a head image, only uid, name and the
                                        // bean's email.
                                        if(message.get(0).getStatus().equals("error")){
                                            Toast.makeText(getApplicationContext(), message.get(0).getMessage(),Toast.LENGTH_SHORT).show();
                                        } else{
                                            MyPreference.getInstance(login.this).setUid(message.get(0).getMessage());
                                            MyPreference.getInstance(login.this).setName(message.get(0).getUsername());
                                            MyPreference.getInstance(login.this).setEmail(bean.getEmail());
                                            MyPreference.getInstance(login.this).setLogin(true);
                                            MyPreference.getInstance(login.this).setEncrypt(false);
                                            Intent intent2 = new Intent(getApplicationContext(), MainTabActivity.class);
                                            startActivity(intent2);
                                            finish();

                                        }

                                    }

                                    @Override
                                    public void onFailure(Throwable t) {

                                        Log.d("ss", t.toString());

                                    }
                                });

                    }catch (Exception e){

                    }

                }
            }
        });
        Bundle parameters = new Bundle();
        // Fields requested from the Graph "me" endpoint; the callback reads only some of them.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Fetches the user's created activities; on success it only logs the body and the listActivity
     * size, and the from array stays local to the callback.
     */
    public void getData() {

        callListActivity = API.get(this).getRetrofitService().getMyAllCreatedActivities();
        callListActivity.enqueue(new Callback<List<Created>>() {
            @Override
            public void onResponse(Response<List<Created>> response) {
                if (response.isSuccess()) {

                    Log.d("create", String.valueOf(response.body()));
                    Log.d("qhhqqq", String.valueOf(listActivity.size()));
                    String from[] = {"userphoto", "username", "releasetime", "userlevel", "userlocation",
                            "activityImage", "activitydescrip", "viewnumber", "commentnumber", "countdown"};
                }
            }

            @Override
            public void onFailure(Throwable t) {

                Log.d("ss", t.toString());

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the login screen on return when the stored login flag is already true.
        if (MyPreference.getInstance(getApplication()).isLogin()) {
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // The loading dialog is shown for every returned result before it is forwarded, so
        // Facebook login results reach the callback registered in onCreate.
        showLoadingDialog();
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }
}
