/*
 * Abstract base for loaders that write the bytes behind an image uri to an output stream.
 * Subclasses implement downloadToStream and read the context, default expiry and timeouts held
 * here. The context stays null until setContext is called.
 */
package com.talbevel.inshare.lib.sdk.bitmap.download;

import android.content.Context;

import com.talbevel.inshare.lib.sdk.BitmapUtils;

import java.io.OutputStream;

/**
 * 把图片的uri写到输出流
 */
public abstract class Downloader {

    private Context context;
    /**
     * 30 days in milliseconds: 1000 × 60 × 60 × 24 × 30 = 2,592,000,000. That is above the int
     * maximum of 2,147,483,647, so the long literal 1000L is needed to keep the product from
     * overflowing.
     */
    private long defaultExpiry = 1000L * 60 * 60 * 24 * 30; // 30天
    private int defaultConnectTimeout = 15 * 1000;
    private int defaultReadTimeout = 15 * 1000;

    /**
     * @return 过期时间(毫秒), 失败返回-1
     */
    public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public long getDefaultExpiry() {
        return defaultExpiry;
    }

    public int getDefaultConnectTimeout() {
        return defaultConnectTimeout;
    }

    public int getDefaultReadTimeout() {
        return defaultReadTimeout;
    }
}
