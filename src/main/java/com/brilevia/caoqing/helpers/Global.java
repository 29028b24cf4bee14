package com.brilevia.caoqing.helpers;

import android.content.Context;

import com.brilevia.caoqing.images.ImageSource;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the images shown by PagerActivity and hands out the image loader.
 */
public class Global {

    private static ImageSource[] sTestImages = new ImageSource[0];

    public static void setsTestImages(ImageSource[] images) {
        sTestImages = images;
    }

    public static int getTestImagesCount() {
        return sTestImages.length;
    }

    public static ImageSource getTestImage(int position) {
        return sTestImages[position];
    }

    /**
     * The application normally configures the loader; a default configuration is used otherwise.
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return loader;
    }
}
