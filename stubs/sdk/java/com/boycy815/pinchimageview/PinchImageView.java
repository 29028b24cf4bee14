// Stand-in for boycy815 PinchImageView: an ImageView that zooms with a two-finger pinch; reset() undoes the zoom.
package com.boycy815.pinchimageview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PinchImageView extends ImageView {
    private final ScaleGestureDetector mDetector;

    public PinchImageView(Context context) {
        super(context);
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the pinch reaches the image here; the library's view also pans the zoomed image on
        // a one-finger drag.
        mDetector.onTouchEvent(event);
        return true;
    }

    public void reset() {
        setScaleX(1f);
        setScaleY(1f);
    }
}
