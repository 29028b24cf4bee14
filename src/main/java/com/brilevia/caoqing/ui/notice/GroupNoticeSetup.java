/*
 * Edits a group's notice text. The field is prefilled from the groupPublicInfo extra. Done uploads
 * the text for the groupId extra only when it differs from that extra, and otherwise just closes.
 */
package com.brilevia.caoqing.ui.notice;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.squareup.okhttp.ResponseBody;

import retrofit.Response;

public class GroupNoticeSetup extends BaseActivity{

    EditText etGroupNotice;
    TextView tvDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_setup);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);

        etGroupNotice = (EditText) findViewById(R.id.et_group_notice);
        // With no extra, the EditText is given null, which shows as an empty field.
        etGroupNotice.setText(getIntent().getStringExtra("groupPublicInfo"));

        tvDone = (TextView) findViewById(R.id.tv_done);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload only when the text differs from what was passed in. If the extra is null,
                // equals is always false, so even empty text is sent. The screen then closes only
                // once the server has saved it.
                if (!etGroupNotice.getText().toString().equals(getIntent().getStringExtra("groupPublicInfo"))) {
                    API.get(GroupNoticeSetup.this).getRetrofitService().uploadGroupPublicInfo(getIntent().getStringExtra("groupId"), etGroupNotice.getText().toString()).enqueue(new retrofit.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Response<ResponseBody> response) {
                            // The screen closes only after the server has saved. On an error reply
                            // it stays open with the edited text so the user can retry.
                            if (response.isSuccess()) {
                                finish();
                            } else {
                                showToast("upload failed");
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            showToast("upload failed");
                        }
                    });
                    // This return keeps the finish below from closing the screen before the upload
                    // has answered.
                    return;
                }
                finish();
            }
        });
    }
}
