/*
 * Adds the session cookie stored in the "cookie" preferences to each outgoing request as a Cookie
 * header, reading it again for every request.
 */
package com.brilevia.caoqing.helpers;

import android.content.Context;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends the stored session cookie back as the Cookie header.
 */
public class AddCookiesInterceptor implements Interceptor {

    private Context context;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String cookie = context.getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("cookie", "");
        // With nothing stored, the request goes on untouched. addHeader appends, so a Cookie
        // header already on the request is kept as well.
        if (cookie.isEmpty()) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().addHeader("Cookie", cookie).build());
    }
}
