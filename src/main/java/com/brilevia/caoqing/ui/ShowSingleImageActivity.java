/*
 * Shows one image full screen. When the "isQR" extra is true, the image is decoded from the bitmap
 * bytes in the intent; otherwise ImageUtils displays the "img" string. Any touch closes the
 * screen.
 */
package com.brilevia.caoqing.ui;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.ui.base.BaseActivity;

public class ShowSingleImageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_image);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);
        ImageView view = (ImageView) findViewById(R.id.iv_single_image);

        // Defaults to false, so a missing extra takes the "img" path.
        if (getIntent().getBooleanExtra("isQR", false)) {
            byte[] byteArray = getIntent().getByteArrayExtra("bitmap");
            view.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
        } else
            ImageUtils.displaySimpleImage(getIntent().getStringExtra("img"), view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, including the first down, closes the screen.
        finish();
        return super.onTouchEvent(event);
    }
}
