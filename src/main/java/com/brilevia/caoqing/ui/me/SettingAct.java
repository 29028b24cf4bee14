/*
 * Settings screen. The update button fetches the latest version from the server and compares it
 * with the installed version name. If the server's version is newer, a dialog offers to open the
 * Play Store page for this package. The public methods that take a View open the community
 * settings screen or the RentHouseAct screen, or log the user out by closing the RongIM session
 * and resetting the stored login, tokens, ids and tags before closing.
 */
package com.brilevia.caoqing.ui.me;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.AppUtils;
import com.brilevia.caoqing.models.Version;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.chumi.RentHouseAct;
import com.brilevia.caoqing.ui.nearby.CommunitySettingAct;

import io.rong.imkit.RongIM;

import retrofit.Callback;
import retrofit.Response;

public class SettingAct extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.me_setting);
        initAppBar(getString(R.string.me_modify), R.id.top_toolbar);
        findViewById(R.id.tv_update).setOnClickListener((v)-> {
            showLoadingDialog();
            // The loading dialog opened just before this request is hidden in both callbacks.
            API.get(getApplicationContext()).getRetrofitService().getVersion().enqueue(new Callback<Version>() {
                @Override
                public void onResponse(final Response<Version> response) {
                    // Any exception while handling the reply, such as a missing body on a
                    // non-success response, is caught and printed as "error", and nothing is shown
                    // to the user.
                    try {
                        hideLoadingDialog();
                        String oldVersionStr = AppUtils.getAppVersionName(getApplicationContext());
                        String newVersionStr =response.body().getVersion();
                        // Version names are compared part by part as whole numbers, so "1.10" is
                        // higher than "1.9" and "1.2" equals "1.2.0".
                        if (AppUtils.compareVersions(oldVersionStr, newVersionStr) < 0) {
                            //弹窗提示用户
                            new AlertDialog.Builder(SettingAct.this)
                                    .setTitle(getString(R.string.updateVersionTip) + response.body().getVersion())
                                    .setMessage(response.body().getContent())
                                    .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String appPackageName = getPackageName(); // package name of the app
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                        }

                                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        }else{
                            // Shown when the installed version is equal to or newer than the
                            // server's.
                            showToast("no update");
                        }
                    } catch (Exception e) {
                        System.out.print("error");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    hideLoadingDialog();
                }
            });
        });

    }

    public void language(View v){
        startActivity(new Intent(getApplicationContext(), CommunitySettingAct.class));
    }

    public void profile(View v){
        startActivity(new Intent(getApplicationContext(), RentHouseAct.class));
    }

    /**
     * Ends the RongIM session, then resets the stored session values. The cloud token is set to
     * "default" rather than emptied, and the payment token, source id and tags are emptied.
     */
    public void logout(View v){
        RongIM.getInstance().logout();

        MyPreference.getInstance(this).setLogin(false);
        MyPreference.getInstance(this).setrCloudToken("default");
        MyPreference.getInstance(this).setStripeToken("");
        MyPreference.getInstance(this).setSourceId("");
        MyPreference.getInstance(this).setGetUserInfo(false);
        MyPreference.getInstance(this).setUserTags("");
        showToast("Logout success");
        finish();
    }

}
