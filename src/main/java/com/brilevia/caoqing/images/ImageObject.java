/*
 * Holds an image's address and pixel dimensions in three public mutable fields.
 */
package com.brilevia.caoqing.images;

public class ImageObject {
    public String url;
    public int width;
    public int height;
}
