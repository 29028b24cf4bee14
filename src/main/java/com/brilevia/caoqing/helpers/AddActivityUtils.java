package com.brilevia.caoqing.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.brilevia.caoqing.data.MyPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Writes bitmaps to the cache for the multipart uploads, and uploads the user's head image.
 */
public class AddActivityUtils {

    private static AddActivityUtils instance;

    public static AddActivityUtils getInstance() {
        if (instance == null) {
            instance = new AddActivityUtils();
        }
        return instance;
    }

    /**
     * Writes the bitmap as a JPEG file into the cache dir and returns that file.
     */
    public static File writeBitmapToCache(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "img_" + System.nanoTime() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The files come back in the order of the bitmaps.
     */
    public static List<File> writeBitmapToCache1(Context context, List<Bitmap> bitmaps) {
        List<File> files = new ArrayList<File>();
        for (Bitmap bitmap : bitmaps) {
            files.add(writeBitmapToCache(context, bitmap));
        }
        return files;
    }

    /**
     * Sends the bitmap as the user's photo, a multipart part "userPhoto" (OkHttp 3, like the event
     * uploads: Retrofit beta1's Gson converter would turn a RequestBody part into JSON). On success
     * the photo name the server answers becomes the stored head image and the handler gets what 1;
     * otherwise it gets what 0.
     */
    public void uploadHeadImg(final Activity activity, String path, Bitmap bitmap, final Handler handler) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userPhoto", new File(path).getName(), RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray()))
                .build();
        Request request = new Request.Builder().url(API.endpoint(API.ENDPOINT_URL) + "uploadphoto/")
                .addHeader("Cookie", activity.getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("cookie", ""))
                .post(body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject reply = new JSONArray(response.body().string()).getJSONObject(0);
                    if ("success".equals(reply.optString("status"))) {
                        MyPreference.getInstance(activity).setHeadImg(reply.optString("message"));
                        handler.sendEmptyMessage(1);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        });
    }
}
