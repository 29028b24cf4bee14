package com.brilevia.caoqing.images;

/**
 * An image known by the URL and size of its original and of one thumbnail.
 */
public class FengNiaoImageSource implements ImageSource {

    private String originUrl;
    private int originWidth;
    private int originHeight;
    private String thumbUrl;
    private int thumbWidth;
    private int thumbHeight;

    public FengNiaoImageSource(String originUrl, int originWidth, int originHeight,
                               String thumbUrl, int thumbWidth, int thumbHeight) {
        this.originUrl = originUrl;
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        this.thumbUrl = thumbUrl;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    private static ImageObject image(String url, int width, int height) {
        ImageObject image = new ImageObject();
        image.url = url;
        image.width = width;
        image.height = height;
        return image;
    }

    @Override
    public ImageObject getOrigin() {
        return image(originUrl, originWidth, originHeight);
    }

    /**
     * There is a single thumbnail, so it is returned whatever size is asked for.
     */
    @Override
    public ImageObject getThumb(int width, int height) {
        return image(thumbUrl, thumbWidth, thumbHeight);
    }
}
