/*
 * Keeps one process-wide API object that lazily builds a single Retrofit APIService on an OkHttp
 * client with two cookie interceptors. Callers call get(context) and then getRetrofitService().
 * The interceptors receive the context from the first get call, and the base URL comes from
 * endpoint, read once when the service is first built.
 */
package com.brilevia.caoqing.helpers;

import android.content.Context;

import com.brilevia.caoqing.interfaces.APIService;
import com.squareup.okhttp.OkHttpClient;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * 远程接口service类
 */

public class API {

	/**
	 * 请修改自己主机名
	 */

	public static final String ENDPOINT_URL = "https://api.backend.example/";
	/**
	 * ChumiUtils puts this prefix before a group photo path when no link is given.
	 */
	public static final String IMG_BASE_URL = "http://img.backend.example/";
	public static final String SHARE_ACTIVITY_URL = "https://www.sharesite.example/post/";
	public static final String SHARE_CIRCLE_URL = "https://www.sharesite.example/uploadCircle/shareCircle/";

	/**
	 * The backend's base URL: the Java system property "caoqing.endpoint" when it is set, else the fallback.
	 */
	public static String endpoint(String fallback) {
		return System.getProperty("caoqing.endpoint", fallback);
	}

	/**
	 * Created on the first get call and never replaced, so any context passed to a later call is
	 * ignored.
	 */
	private static API instance;
	private APIService service;
	private static String cookies;
	Context mcontext;

	private API(Context context) {
		mcontext=context;
	}
	
	public static API get(Context context) {
		if (instance == null) {
			instance = new API(context);
		}
		return instance;
	}

	public APIService getRetrofitService() {
		if (service == null) {

			OkHttpClient client = new OkHttpClient();
			// This interceptor is added first, so it is the outer one in OkHttp's interceptor
			// chain, around the add-cookies interceptor.
			client.interceptors().add(new ReceivedCookiesInterceptor(mcontext));
			client.interceptors().add(new AddCookiesInterceptor(mcontext));

			Retrofit retrofit = new Retrofit.Builder().baseUrl(endpoint(ENDPOINT_URL))
					.addConverterFactory(GsonConverterFactory.create())
					.client(client)
					.build();
			service = retrofit.create(APIService.class);
		}
		return service;
	}

}
