/*
 * Asks the server to email a temporary password to the address typed on this screen. An empty
 * field only shows a toast. On a successful response the app opens LoginPurchased, where the
 * temporary password can be used. The back icon simply closes the screen.
 */
package com.brilevia.caoqing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class TemporaryPasswordPage extends BaseActivity {
    private ImageView goBack;
    private TextView email;
    private Button sendEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporary_password_page);
        goBack = (ImageView) findViewById(R.id.back);
        email = (TextView) findViewById(R.id.email);
        sendEmail = (Button) findViewById(R.id.send_password);

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the address format is left to the server.
                if (email.getText().length() == 0) {
                    showToast("Email can not be empty");
                } else {
                    // ask the server to mail a temporary password
                    Call<ResponseBody> call = API.get(TemporaryPasswordPage.this).getRetrofitService().sendTempPassword(email.getText().toString());

                    call.enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Response<ResponseBody> response) {

                            // A successful response opens LoginPurchased without finishing this
                            // screen, so Back returns here. A non-success response does nothing
                            // visible.
                            if (response.isSuccess()) {
                                Intent goToLogin = new Intent(TemporaryPasswordPage.this, LoginPurchased.class);
                                startActivity(goToLogin);
                            }


                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A network failure is only logged; the user sees no message.
                            Log.d("_DEBUG_", t.toString());
                        }
                    });
                }
            }
        });
    }
}
