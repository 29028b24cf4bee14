// Stand-in for RongCloud IMKit 2.x RongContext: the kit's application context.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        sInstance = new RongContext(context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return sInstance;
    }
}
