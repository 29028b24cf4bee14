package com.brilevia.caoqing.helpers;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Colours the window's status bar (Android 5.0 and later; older systems keep theirs).
 */
public class StatusBarUtils {

    /**
     * color is an ARGB value such as 0xff000000, not a resource id.
     */
    public static void setWindowStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
