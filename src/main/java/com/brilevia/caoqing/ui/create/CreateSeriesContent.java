/*
 * Sends one title-and-content post to the server for the series whose id arrived as "acid". The
 * done button trims both fields and refuses to post if either is empty, so text made only of
 * spaces is rejected too. The upload runs asynchronously behind a loading dialog, which each
 * callback hides before reporting. Only a successful reply closes the screen, so a failed post
 * keeps the typed text for another try.
 */
package com.brilevia.caoqing.ui.create;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * Posts a text entry into a series: the series id ("acid") is sent as the post's type, the tag
 * the series feed is read by.
 */
public class CreateSeriesContent extends BaseActivity {
    EditText etTitle, etContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_series_content);
        initAppBar(getString(R.string.add_activity_post), R.id.top_toolbar);
        etTitle = (EditText) findViewById(R.id.et_title);
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTitle.getText().toString().trim();
                String content = etContent.getText().toString().trim();
                if (title.isEmpty() || content.isEmpty()) {
                    showToast(getString(R.string.series_enter_post));
                    return;
                }
                post(title, content);
            }
        });
    }

    private void post(String title, String content) {
        MyPreference pref = MyPreference.getInstance(getApplicationContext());
        // A stored flag of 1 selects "Chinese"; any other value sends "English".
        String language = pref.getLanguageChinese() == 1 ? "Chinese" : "English";
        showLoadingDialog();
        // The location sent is the latitude and longitude saved in MyPreference, not a fresh fix.
        API.get(this).getRetrofitService()
                .uploadActivity(title, content, "true", "", pref.getLat(), pref.getLng(), "0", language,
                        getIntent().getStringExtra("acid"))
                .enqueue(new Callback<List<Message>>() {
                    @Override
                    public void onResponse(Response<List<Message>> response) {
                        hideLoadingDialog();
                        if (response.isSuccess()) {
                            showToast(getString(R.string.addsuccessfully));
                            finish();
                        } else {
                            // A non-2xx reply shows its HTTP status, e.g. "ErrorCode:500", and
                            // leaves the screen open.
                            showToast("ErrorCode:" + response.raw().code());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        hideLoadingDialog();
                        // Reached when no HTTP reply was obtained; the throwable's text is shown
                        // as is.
                        showToast(t.toString());
                    }
                });
    }
}
