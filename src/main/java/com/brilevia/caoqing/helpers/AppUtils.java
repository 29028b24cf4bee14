package com.brilevia.caoqing.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public class AppUtils {

    /**
     * Returns "" when the version name is null or empty. It also returns "" when the package
     * lookup throws, after logging the exception.
     */
    public static String getAppVersionName(Context context){

            String versionName = "";
            try
            {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pi.versionName;
                if (versionName == null || versionName.length() <= 0)
                {
                    return "";
                }
            }
            catch (Exception e)
            {
                Log.e("VersionInfo", "Exception", e);
            }
        return versionName;
    }
}
