/*
 * Names where a loaded bitmap came from: the memory cache, the disk cache or its URI.
 */
package com.talbevel.inshare.lib.sdk.bitmap.callback;

/**
 * 图片加载来源
 */
public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI;
}
