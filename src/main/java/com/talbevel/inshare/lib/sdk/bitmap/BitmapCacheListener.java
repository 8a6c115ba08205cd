/*
 * Callbacks fired when cache work ends: clearing, initialising, closing and flushing the memory
 * and disk caches, plus per-URI versions of the three clears.
 */
package com.talbevel.inshare.lib.sdk.bitmap;

public interface BitmapCacheListener {
    void onClearCacheFinished();

    void onClearMemoryCacheFinished();

    void onClearDiskCacheFinished();

    void onInitMemoryCacheFinished();

    void onInitDiskFinished();

    void onCloseCacheFinished();

    void onFlushCacheFinished();

    void onClearCacheFinished(String uri);

    void onClearDiskCacheFinished(String uri);

    void onClearMemoryCacheFinished(String uri);
}
