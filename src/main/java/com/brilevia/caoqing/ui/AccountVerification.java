/*
 * Shows an account verification prompt and wires its buttons to the Retrofit service. onCreate
 * binds the text views, appends the stored email to the email label, and when the intent extra
 * "emailVerification" is true swaps in the email wording and makes tv_email request a verification
 * email; otherwise tv_email calls a different endpoint. A change-email dialog checks the typed
 * address with a pattern before sending the old and new addresses. The new address is stored only
 * after a successful reply. Continue starts a level lookup that stores a VIP value and closes the
 * screen at once, while Later just closes it.
 */
package com.brilevia.caoqing.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.UserLevel;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.squareup.okhttp.ResponseBody;

import retrofit.Callback;
import retrofit.Response;

public class AccountVerification extends BaseActivity {
    /**
     * These views are bound in onCreate before any listener is set, and the click handlers and
     * network callbacks below read them.
     */
    TextView tvTitle;
    TextView tvText;
    TextView tvEmail;
    TextView tvContinue;
    TextView tvLater;
    TextView tvMyEmail;
    TextView tvChangeEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_verification);

        /*
        set {@link #tvTitle}, {@link #tvText}, {@link #tvEmail} according Intent.getBooleanExtra("emailVerification")
         */
        tvTitle = (TextView) findViewById(R.id.verification_title);
        tvText = (TextView) findViewById(R.id.verification_text);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvContinue = (TextView) findViewById(R.id.tv_continue);
        tvLater = (TextView) findViewById(R.id.tv_later);
        tvMyEmail = (TextView)findViewById(R.id.tv_my_email);
        tvChangeEmail = (TextView)findViewById(R.id.tv_change_email);

        // The stored email is read up to three times here. The label keeps its layout text and
        // gains ": " plus the address only when an address is stored and is not empty.
        if (MyPreference.getInstance(getApplication()).getEmail() != null &&
                !"".equals(MyPreference.getInstance(getApplication()).getEmail())) {
            tvMyEmail.setText(tvMyEmail.getText() + ": " + MyPreference.getInstance(getApplication()).getEmail());
        }

        // A missing extra defaults to false, which leaves the layout's own texts in place.
        if (getIntent().getBooleanExtra("emailVerification", false)) {
            tvTitle.setText(getString(R.string.verification_title_email));
            tvText.setText(getString(R.string.verification_text_email));
            tvEmail.setText(getString(R.string.verification_email));
        }

        tvChangeEmail.setOnClickListener(v -> {
            // The input is created here and handed to the dialog. The lambdas below capture it to
            // read the typed address both when validating and in the reply handler.
            EditText input = new EditText(getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            input.setLayoutParams(layoutParams);
            input.setHint(getString(R.string.enter_new_email));
            input.setHintTextColor(Color.GRAY);
            input.setTextColor(Color.BLACK);

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.update_email_dialog_title))
                    .setMessage(getString(R.string.update_email_dialog_msg))
                    .setView(input)
                    .setPositiveButton(getString(R.string.update), null)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();

            // The positive button is wired here so that an invalid address keeps the dialog open
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // getButton only returns the positive button once the dialog is showing, which
                    // is why this lookup runs inside onShow.
                    Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(v1 -> {
                        // The pattern needs a local part, an @, one or more host labels of
                        // letters, digits or dashes, and a final dot label of at least two
                        // letters. A host with no dot fails, and the dialog then stays open with
                        // an invalid-email toast.
                        if (input.getText().toString().matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,})$")) {
                            // This sends the currently stored address and the new one. The dialog
                            // is dismissed right after enqueueing, so the reply is handled after
                            // the dialog is gone.
                            API.get(getApplicationContext()).getRetrofitService().changeUserEmail(MyPreference.getInstance(getApplication()).getEmail(),
                                    input.getText().toString()).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Response<ResponseBody> response) {
                                    if (response.isSuccess()) {
                                        // The label is rebuilt from R.string.email rather than
                                        // appended to, so repeated changes do not stack prefixes.
                                        // The new address reaches the preference only on a success
                                        // response.
                                        tvMyEmail.setText(getString(R.string.email) + ": " + input.getText().toString());
                                        MyPreference.getInstance(getApplication()).setEmail(input.getText().toString());
                                    } else {
                                        showToast("Failed. Try again later.");
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    showToast("Failed. Try again later.");
                                    Log.d("_DEBUG_", t.toString());
                                }
                            });
                            alertDialog.dismiss();
                        } else {
                            showToast(getString(R.string.invalid_email));
                        }
                    });
                }
            });
            alertDialog.show();
        });


        // Both branches follow one pattern. The view is disabled and greyed while the request is
        // in flight, gets the sent message on success, and is made clickable and white again only
        // in onFailure.
        if (getIntent().getBooleanExtra("emailVerification", false)) {
            tvEmail.setOnClickListener(v -> {
                tvEmail.setClickable(false);
                tvEmail.setTextColor(Color.parseColor("#808080"));
                API.get(getApplicationContext()).getRetrofitService().getEmailVerification()
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Response<ResponseBody> response) {
                                if (response.isSuccess()) {
                                    tvEmail.setText(getString(R.string.verification_sent));
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.d("_DEBUG_", t.toString());
                                showToast("Failed, please try again");
                                tvEmail.setClickable(true);
                                tvEmail.setTextColor(Color.WHITE);
                            }
                        });
            });
        } else {
            tvEmail.setOnClickListener(v -> {
                tvEmail.setClickable(false);
                tvEmail.setTextColor(Color.parseColor("#808080"));
                // This runs when the screen was opened without the emailVerification flag, with
                // the same handling as the branch above but a different endpoint.
                API.get(getApplicationContext())
                        .getRetrofitService()
                        .getStripeEmail()
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Response<ResponseBody> response) {
                                if (response.isSuccess()) {
                                    tvEmail.setText(getString(R.string.verification_sent));
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.d("_DEBUG_", t.toString());
                                showToast("Failed, please try again");
                                tvEmail.setClickable(true);
                                tvEmail.setTextColor(Color.WHITE);
                            }
                        });
            });
        }
        // finish() runs right after enqueueing, so the reply is handled after the screen closes.
        // On success the getViper string is parsed as a float into the stored VIP value, and
        // failures are ignored.
        tvContinue.setOnClickListener(v -> {
            API.get(getApplicationContext()).getRetrofitService().getTopTags()
                    .enqueue(new Callback<UserLevel>() {
                        @Override
                        public void onResponse(Response<UserLevel> response) {
                            if (response.isSuccess()) {
                                MyPreference.getInstance(getApplication()).setVip(Float.parseFloat(response.body().getViper()));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
            finish();
        });
        // Closes the screen without sending any request.
        tvLater.setOnClickListener(v -> {
            finish();
        });

    }

}
