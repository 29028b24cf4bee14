/*
 * Adds nothing to ImageView. Its only constructor is the one layout inflation calls.
 */
package com.brilevia.caoqing.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Photo preview of the create screens.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
