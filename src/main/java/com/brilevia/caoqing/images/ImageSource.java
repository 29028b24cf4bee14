/*
 * Serializable source yielding an original image and a thumbnail for given dimensions.
 */
package com.brilevia.caoqing.images;

import java.io.Serializable;

public interface ImageSource extends Serializable {

    public ImageObject getOrigin();

    public ImageObject getThumb(int width, int height);
}
