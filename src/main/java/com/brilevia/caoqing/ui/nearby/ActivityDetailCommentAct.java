/*
 * Posts a comment on the item whose id arrives in the "id" extra, as sent by the detail screen's
 * JavaScript bridge. If the extra has the form "id=title", the title becomes the toolbar text.
 * After an HTTP success the screen sets result 1 and closes, and the detail screen then reloads
 * its page.
 */
package com.brilevia.caoqing.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.CommitResponse;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.util.List;

import retrofit.Response;

public class ActivityDetailCommentAct extends BaseActivity {

    String id;
    EditText et;
    Object obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_activitydetail_comment);

        init();
    }

    private void init() {
        initAppBar(getString(R.string.Comment), R.id.top_toolbar);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        et = (EditText) findViewById(R.id.et);
        // For "abc=Talk", id becomes "abc" and the toolbar title becomes "Talk"; any text after a
        // second "=" is ignored.
        if (id.contains("=")) {
            String[] split = id.split("=");
            id = split[0];
            getSupportActionBar().setTitle(split[1]);
        }
    }


    public void ok(View v) {

        String s = et.getText().toString();
        // Only an empty string is rejected; whitespace-only text is still posted.
        if (s.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Content cannot be empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        API.get(this)
                .getRetrofitService()
                .commitComment(s, id)
                .enqueue(new retrofit.Callback<List<CommitResponse>>() {

                    @Override
                    public void onResponse(Response<List<CommitResponse>> response) {
                        // A non-2xx HTTP reply shows its status code and keeps the screen open;
                        // the response body is not inspected.
                        if (!response.isSuccess()) {
                            Toast.makeText(getApplicationContext(), "ErrorCode:" + response.raw().code(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Result 1 is set before finish so the caller receives it.
                        setResult(1);
                        finish();

                        if (response.isSuccess()) {
                            Log.d("success", String.valueOf(response.body()));
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network failure is only logged; the screen stays open with the typed
                        // text.
                        Log.d("ss", t.toString());
                    }
                });

    }

}
