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

    /**
     * Compares two version names part by part as whole numbers, so "1.10" is higher than "1.9"
     * and "1.2" equals "1.2.0". Below zero when a is the lower one.
     */
    public static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        int diff = 0;
        for (int i = 0; diff == 0 && i < Math.max(as.length, bs.length); i++) {
            diff = Integer.compare(i < as.length ? Integer.parseInt(as[i]) : 0,
                    i < bs.length ? Integer.parseInt(bs[i]) : 0);
        }
        return diff;
    }
}
