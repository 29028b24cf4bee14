/*
 * Resets a password and logs the user in with one request: the temporary password, an email and
 * the new password go to loginWithPurchased. The email comes from the "email" intent extra, or
 * from a typed field when the extra is null or empty. When the first result is not an error, the
 * user's id, name, photo and email are stored in MyPreference and the user is marked as logged in.
 * A second request then fetches the rcloud token, and connect() signs in to RongIM with it before
 * MainActivity opens. connect() is static and takes everything it needs as parameters, so other
 * screens can call it too.
 */
package com.brilevia.caoqing.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.GetGroupInfoRes;
import com.brilevia.caoqing.models.LoginSuccResponse;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.rcloud.MyReceiveMessageListener;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.base.MainActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class ResetPassword extends BaseActivity {
    /**
     * Holds the elapsedRealtime of the last accepted tap on the reset button and starts at 0;
     * ignored taps never update it.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);
        init();
    }

    private void init() {

        final TextView etPassword = (TextView) findViewById(R.id.et_temp_password);
        final TextView etNewPwd = (TextView) findViewById(R.id.et_new_password);
        // Null or empty means no email was passed in, so the typed et_email field supplies it,
        // both here for visibility and later for the request and the stored email.
        final String email = getIntent().getStringExtra("email");

        final EditText etEmail = (EditText) findViewById(R.id.et_email);

        // Stays set unless the reset succeeds, which clears it; leaving the screen or any failed
        // request leaves it true.
        MyPreference.getInstance(this).setEncrypt(true);


        // Makes exactly one view visible: the email field when no email was passed in, or the
        // check-email text when one was.
        if (email == null || email.isEmpty()) findViewById(R.id.et_email).setVisibility(View.VISIBLE);
        else findViewById(R.id.tv_check_email_text).setVisibility(View.VISIBLE);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce measured from the last accepted tap: taps at 5000 and 5600 ms give 600
                // < 1000, so the second is dropped; a later tap at 6100 gives 1100 and goes
                // through.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Every branch in the callbacks below calls hideLoadingDialog; on success that
                // happens only once the token request answers.
                showLoadingDialog();

                // Arguments are, in order, the temporary password, the email and the new password.
                Call<List<LoginSuccResponse>> call = API.get(ResetPassword.this).getRetrofitService().loginWithPurchased(
                        etPassword.getText().toString(),
                        (email == null || email.isEmpty()) ? etEmail.getText().toString() : email,
                        etNewPwd.getText().toString());

                call.enqueue(new Callback<List<LoginSuccResponse>>() {
                    @Override
                    public void onResponse(Response<List<LoginSuccResponse>> response) {
                        // Only the first element of the list is read; a failed HTTP status, a null
                        // body and an empty list all go to the generic toast at the end.
                        if (response.isSuccess() && response.body() != null && response.body().size() > 0) {
                            final List<LoginSuccResponse> loginSuccResponse = response.body();

                            if (loginSuccResponse != null) {


                                // Status "error" puts the server's message in a toast and keeps
                                // the screen open. Any other status takes the success path, where
                                // getMessage() carries the user id stored just below.
                                if (loginSuccResponse.get(0).getStatus().equals("error")) {
                                    hideLoadingDialog();
                                    Toast.makeText(getApplicationContext(), loginSuccResponse.get(0).getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    MyPreference.getInstance(ResetPassword.this).setUid(loginSuccResponse.get
                                            (0).getMessage());
                                    MyPreference.getInstance(ResetPassword.this).setName(loginSuccResponse.get
                                            (0).getUsername());

                                    MyPreference.getInstance(ResetPassword.this).setHeadImg(loginSuccResponse.get
                                            (0).getPhoto());

                                    // Uses the same email choice as the request, so the stored
                                    // email is the one the server checked.
                                    MyPreference.getInstance(ResetPassword.this).setEmail((email == null || email.isEmpty()) ? etEmail.getText().toString() : email);

                                    MyPreference.getInstance(ResetPassword.this).setLogin(true);

                                    // Cleared only after the credentials above have been stored.
                                    MyPreference.getInstance(ResetPassword.this).setEncrypt(false);

                                    //obtain rcloud token
                                    Call<List<Message>> call = API.get(ResetPassword.this).getRetrofitService()
                                            .getRcloudToken();

                                    // The loading dialog stays up until this token request
                                    // answers.
                                    call.enqueue(new Callback<List<Message>>() {
                                        @Override
                                        public void onResponse(Response<List<Message>> response) {
                                            hideLoadingDialog();
                                            if (response.isSuccess()) {
                                                List<Message> message = response.body();

                                                // An empty list hides the dialog but leaves the user
                                                // on this screen with no message.
                                                if (message.size() > 0) {
                                                    // The token is saved first, then read back from
                                                    // preferences to be passed to connect.
                                                    MyPreference.getInstance(ResetPassword.this.getApplication()).setrCloudToken(message.get(0).getMessage());

                                                    // The acids from the login result decide which group
                                                    // chats connect() joins.
                                                    connect(ResetPassword.this, MyPreference.getInstance(ResetPassword.this.getApplication()).
                                                            getrCloudToken(), loginSuccResponse.get(0).getAcid());

                                                    // Starts MainActivity from the application context;
                                                    // finish() then removes the reset screen from the
                                                    // back stack.
                                                    startActivity(new Intent(ResetPassword.this
                                                            .getApplicationContext
                                                                    (), MainActivity.class));
                                                    finish();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            // Log error here since request failed
                                            hideLoadingDialog();
                                            // A failed token request is only logged; the user is
                                            // already stored as logged in but stays on this
                                            // screen.
                                            Log.d("_DEBUG_", "FILE MainTabActivity method " +
                                                    "onFailure: " +
                                                    t.getLocalizedMessage());
                                        }
                                    });

                                }
                            }

                        } else {
                            hideLoadingDialog();
                            // Covers a non-success HTTP status, a null body and an empty result
                            // list.
                            showToast("Failed. Try again later.");
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network failure on the reset request is only logged; the user gets no
                        // toast.
                        Log.d("_DEBUG_", "FILE ResetPassword: " + t.toString());
                        hideLoadingDialog();
                    }
                });
            }
        });
    }


    /**
     * Connects the RongIM client. Only onSuccess does any work: it installs the message listener,
     * sets the current user, and joins a group chat for each acid. The other callbacks only log.
     * The main hosts call it too, with no acid, for a user who logged in another way.
     */
    public static void connect(final Context context, String token, final String[] acids) {
        // RongIM.connect is asynchronous, so this method returns before any callback runs.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                Log.d("LoginActivity", "--onTokenIncorrect");
            }

            @Override
            public void onSuccess(String s) {
                RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener() {
                    @Override
                    public boolean onReceived(io.rong.imlib.model.Message message, int i) {
                        // For group messages the target id is the group id.
                        final String groupId = message.getTargetId();
                        // Only group messages whose group is not yet marked with setInitById start
                        // a fetch, so a group's info is requested on each message until one fetch
                        // succeeds.
                        if (message.getConversationType() == Conversation.ConversationType.GROUP && !MyPreference.getInstance(context.getApplicationContext()).isInitById(groupId)) {
                            Call<List<GetGroupInfoRes>> getCall = API
                                    .get(context.getApplicationContext()).getRetrofitService().getGroupInfoById(groupId);
                            getCall.enqueue(new Callback<List<GetGroupInfoRes>>() {
                                @Override
                                public void onResponse(Response<List<GetGroupInfoRes>> response) {
                                    if (response.isSuccess() && response.body().size() > 0) {
                                        // The group photo URL is built by appending the returned
                                        // photo path to the fixed CDN base.
                                        RongIM.getInstance().refreshGroupInfoCache(new Group(groupId, response
                                                .body().get(0).getGroupName(), Uri.parse("http://cdn.example/"
                                                + response.body().get(0).getPhoto())));
                                        // The group is marked only after a successful fetch, so a
                                        // failed or empty response means the next message tries
                                        // again.
                                        MyPreference.getInstance(context.getApplicationContext()).setInitById(groupId, true);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    // Shows the placeholder name "No available" with no photo, but
                                    // does not mark the group, so a later message fetches again.
                                    RongIM.getInstance().refreshGroupInfoCache(new Group(groupId, "No available", null));
                                }
                            });
                        }
                        // Returns the base listener's result, so its own handling of the message
                        // still runs.
                        return super.onReceived(message, i);
                    }
                });

                RongIM.getInstance().enableNewComingMessageIcon(true);
                RongIM.getInstance().enableUnreadMessageIcon(true);

                // Builds the current user from the uid, name and head image in preferences, with
                // the same CDN base for the photo, so these must be stored before connect is
                // called.
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(MyPreference
                        .getInstance(context).getUid(),
                        MyPreference.getInstance(context).getName(),
                        Uri.parse("http://cdn.example/" + MyPreference
                                .getInstance(context).getHeadImg())));

                // Tells RongIM to attach the sender's user info to outgoing messages.
                RongIM.getInstance().setMessageAttachedUserInfo(true);

                // Sends one getActivityInfo request per acid, in parallel; an empty array joins no
                // chats.
                for (final String acid : acids) {
                    Call<Activity> call2 = API.get(context).getRetrofitService().getActivityInfo(acid);
                    call2.enqueue(new Callback<Activity>() {
                        @Override
                        public void onResponse(Response<Activity> response) {
                            if (response.isSuccess()) {
                                // Joins the activity's group chat without opening it, naming it
                                // with the activity title and link.
                                ChumiUtils.joinGroupChatWithoutStart(context, acid, response.body()
                                        .getTitle(), response.body().getLink());
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.d("_DEBUG_", "FILE ResetPassword: " + t.getLocalizedMessage());
                        }
                    });
                }


                Log.i("LoginActivity", "--onSuccess" + MyPreference
                        .getInstance(context).getName());

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("LoginActivity", "--onError" + errorCode);
            }
        });
    }

}
