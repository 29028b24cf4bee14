package com.brilevia.caoqing.helpers;

import android.content.Context;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * Keeps the session cookie the server sets, in the "cookie" preferences file under "cookie", as
 * the "name=value" pairs a Cookie header carries.
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    private Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty()) {
            String cookie = "";
            for (String setCookie : setCookies) {
                cookie += (cookie.isEmpty() ? "" : "; ") + setCookie.split(";")[0];
            }
            context.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().putString("cookie", cookie).apply();
        }
        return response;
    }
}
