package com.brilevia.caoqing.app;

import android.content.Context;
import android.net.Uri;

import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.User;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import retrofit.Callback;
import retrofit.Response;

/**
 * Chat kit setup: users the chat kit does not know yet are asked from the backend.
 */
public class SealAppContext {

    public static void init(final Context context) {
        // The answer arrives later and goes into the chat kit's cache, so null is returned here.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(final String userId) {
                API.get(context).getRetrofitService().getUserInfo(userId).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Response<User> response) {
                        User user = response.body();
                        if (response.isSuccess() && user != null) {
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, user.getUsername(),
                                    Uri.parse("http://cdn.example/" + user.getUserPhoto())));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
                return null;
            }
        }, true);
    }
}
