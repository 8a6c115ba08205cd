/*
 * Lets the bitmap loader put a Drawable or Bitmap into any View type and read back the Drawable it
 * currently shows.
 */
package com.talbevel.inshare.lib.sdk.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 将图片设置到容器View上
 */
public interface BitmapSetter<T extends View> {

    public void setDrawable(T container, Drawable drawable);

    void setBitmap(T container, Bitmap bitmap);

    Drawable getDrawable(T container);
}
