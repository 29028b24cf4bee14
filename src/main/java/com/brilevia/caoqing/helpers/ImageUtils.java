package com.brilevia.caoqing.helpers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.ShowSingleImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Shows images through Universal Image Loader. Names without a scheme are files on the image host.
 */
public class ImageUtils {

    private static final String IMAGE_BASE_URL = "http://images.example/";

    private static DisplayImageOptions.Builder options() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_gray)
                .showImageForEmptyUri(R.drawable.default_gray)
                .showImageOnFail(R.drawable.default_gray)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    public static void displaySimpleImage(String image, ImageView imageView) {
        ImageLoader.getInstance().displayImage(IMAGE_BASE_URL + image, imageView, options().build());
    }

    /**
     * For head images and covers: the corners are rounded.
     */
    public static void displayImage(String image, ImageView imageView) {
        ImageLoader.getInstance().displayImage(IMAGE_BASE_URL + image, imageView,
                options().displayer(new RoundedBitmapDisplayer(20)).build());
    }

    /**
     * uri is complete (content://, file://, http://), so nothing is prefixed.
     */
    public static void displayImageFromUrl(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView,
                options().displayer(new RoundedBitmapDisplayer(20)).build());
    }

    /**
     * Lays the images out three to a row over the given rows; rows left empty are hidden and
     * images beyond the rows' room are not shown. When clickable, tapping an image opens it alone.
     */
    public static void displayRowsOfImages(final Context context, List<String> imgList, List<LinearLayout> rows, boolean clickable) {
        int size = context.getResources().getDisplayMetrics().widthPixels / 3;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).removeAllViews();
            rows.get(i).setVisibility(i * 3 < imgList.size() ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < imgList.size() && i < rows.size() * 3; i++) {
            final String image = imgList.get(i);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(2, 2, 2, 2);
            rows.get(i / 3).addView(imageView);
            displaySimpleImage(image, imageView);
            if (clickable) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowSingleImageActivity.class);
                        intent.putExtra("img", image);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
