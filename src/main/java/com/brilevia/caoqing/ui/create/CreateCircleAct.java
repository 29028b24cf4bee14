/*
 * Collects a new circle's name, description and optional cover image, then posts them as one
 * multipart form with OkHttp. Payment type and price come from the launching intent, and the
 * currency comes from MyPreference. The session cookie stored in the "cookie" preferences is sent
 * as a header. The server's reply is read as a JSON array whose first object holds a status and a
 * message. Success shows a toast and closes the screen; anything else shows the message or the
 * HTTP code. The loading dialog stays up from the upload until a reply or a failure arrives.
 */
package com.brilevia.caoqing.ui.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.AddActivityUtils;
import com.brilevia.caoqing.ui.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new circle: name, description and cover, uploaded as one multipart form with the
 * "payType" and "price" chosen before.
 */
public class CreateCircleAct extends BaseActivity {
    /**
     * Request code that links the picker's result back in onActivityResult.
     */
    private static final int PHOTOS_REQUEST = 2;
    EditText etName, etContent;
    ImageView ivCover;
    /**
     * Holds the decoded picked image; it stays null until a picture is chosen, and then no cover
     * part is sent.
     */
    Bitmap cover;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_circle);
        initAppBar(getString(R.string.create_circle), R.id.top_toolbar);
        etName = (EditText) findViewById(R.id.et_name);
        etContent = (EditText) findViewById(R.id.et_content);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTOS_REQUEST);
            }
        });
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed and must be non-empty; the description is sent exactly
                // as typed, even when empty.
                String name = etName.getText().toString().trim();
                if (name.isEmpty()) {
                    showToast(getString(R.string.pleaseEnterName));
                    return;
                }
                upload(name, etContent.getText().toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled pick or a result without a URI leaves the current cover
        // as it is.
        if (requestCode == PHOTOS_REQUEST && resultCode == RESULT_OK && data.getData() != null) {
            try {
                // decodeStream returns null for data it cannot decode, which clears the cover so
                // the upload omits it.
                cover = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                ivCover.setImageBitmap(cover);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void upload(String name, String content) {
        showLoadingDialog();
        // The "payType" and "price" extras come from the screen that started this one; "currency"
        // is whatever MyPreference holds when the upload starts.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("channelId", name)
                .addFormDataPart("des", content)
                .addFormDataPart("payType", getIntent().getStringExtra("payType"))
                .addFormDataPart("price", getIntent().getStringExtra("price"))
                .addFormDataPart("currency", MyPreference.getInstance(getApplicationContext()).getDefaultCurrency());
        if (cover != null) {
            // The bitmap is written to a cache file so it can be attached as a file part, labelled
            // image/jpeg.
            File file = AddActivityUtils.writeBitmapToCache(this, cover);
            builder.addFormDataPart("cover", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        Request request = new Request.Builder()
                .url(API.endpoint("https://uploads.example/") + "uploadCircle/createCircle")
                .addHeader("Cookie", getSharedPreferences("cookie", MODE_PRIVATE).getString("cookie", ""))
                .post(builder.build())
                .build();
        // OkHttp runs these callbacks off the main thread, so every dialog and toast call goes
        // through runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    hideLoadingDialog();
                    showToast("upload failed");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Like the event upload, the reply is a status list: [{"status", "message"}].
                JSONObject reply;
                try {
                    // The body can be read only once. A reply that is not a JSON array, or an
                    // empty array, throws JSONException here.
                    reply = new JSONArray(response.body().string()).getJSONObject(0);
                } catch (JSONException e) {
                    // With an empty object the status reads as "", which counts as failure, and
                    // the message falls back to the HTTP code, e.g. "ErrorCode:500".
                    reply = new JSONObject();
                }
                final boolean success = "success".equals(reply.optString("status"));
                // The fallback is used only when there is no "message" key; a message that is
                // present but empty shows an empty toast.
                final String message = reply.optString("message", "ErrorCode:" + response.code());
                runOnUiThread(() -> {
                    hideLoadingDialog();
                    if (success) {
                        showToast(getString(R.string.addsuccessfully));
                        finish();
                    } else {
                        showToast(message);
                    }
                });
            }
        });
    }
}
