/*
 * Adds no drawing or behaviour to ImageView and declares only the inflation constructor.
 */
package com.brilevia.caoqing.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SelectableRoundedImageView extends ImageView {

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
