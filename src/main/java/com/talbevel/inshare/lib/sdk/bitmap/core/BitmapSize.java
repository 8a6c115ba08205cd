/*
 * Immutable pair of maximum decode width and height in pixels, fixed in the constructor; per the
 * class comment, 0 means no limit.
 */
package com.talbevel.inshare.lib.sdk.bitmap.core;

/**
 * 图片解码的最大宽高(像素), 0表示不限
 */
public class BitmapSize {

    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
