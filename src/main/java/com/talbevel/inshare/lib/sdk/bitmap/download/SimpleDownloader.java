/*
 * Copies an image's bytes from a local file path, an app asset or a URL into the caller's stream.
 * It returns the time until which the copy may be cached, or -1 on cancellation or failure. The
 * task is checked before opening, after opening and after every chunk, and it receives progress
 * updates as bytes are copied.
 */
package com.talbevel.inshare.lib.sdk.bitmap.download;

import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.util.IOUtils;
import com.talbevel.inshare.lib.sdk.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SimpleDownloader extends Downloader {

    @Override
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
        // Nothing is opened when the task is missing, cancelled or has lost its target view; -1
        // means no expiry was produced.
        if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
            return -1;
        }

        URLConnection urlConnection = null;

        InputStream inputStream = null;
        long expiryTime = -1;
        long totalSize = 0;
        long currCount = 0;
        try {

            // An absolute path is read from the file system, with available() as the total size
            // and an expiry of now plus the default expiry.
            if (uri.startsWith("/")) { // 本地目录
                FileInputStream fileInputStream = new FileInputStream(uri);
                totalSize = fileInputStream.available();
                inputStream = new BufferedInputStream(fileInputStream);
                expiryTime = System.currentTimeMillis() + this.getDefaultExpiry();
            } else { // Assets目录
                if (uri.startsWith("assets/")) {
                    // substring(7) drops the "assets/" prefix, so "assets/img/a.png" opens
                    // "img/a.png"; asset images get Long.MAX_VALUE, so they never expire.
                    inputStream = getContext().getAssets().open(uri.substring(7, uri.length()));
                    totalSize = inputStream.available();
                    inputStream = new BufferedInputStream(inputStream);
                    expiryTime = Long.MAX_VALUE;
                } else { // 网络图片
                    urlConnection = new URL(uri).openConnection();
                    urlConnection.setConnectTimeout(this.getDefaultConnectTimeout());
                    urlConnection.setReadTimeout(this.getDefaultReadTimeout());
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    // getExpiration gives 0 when the server sends no expiry. That value, or any
                    // time already past, is replaced by now plus the default expiry.
                    expiryTime = urlConnection.getExpiration();
                    if (expiryTime < System.currentTimeMillis()) {
                        expiryTime = System.currentTimeMillis() + this.getDefaultExpiry();
                    }
                    // getContentLength is -1 when the length is unknown, and progress is then
                    // reported against -1.
                    totalSize = urlConnection.getContentLength();
                }
            }

            // Checked again because opening a file or connection takes time, and the task may have
            // been cancelled meanwhile.
            if (task.isCancelled() || task.getTargetContainer() == null) {
                return -1;
            }
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                currCount += len;
                // A cancel in mid-copy returns -1, and the bytes read up to that point stay in
                // outputStream.
                if (task.isCancelled() || task.getTargetContainer() == null) {
                    return -1;
                }
                task.updateProgress(totalSize, currCount);
            }

            outputStream.flush();
            // The expiry is returned only after the whole input has been copied and flushed.
            return expiryTime;
        } catch (Throwable e) {
            // Any failure, such as a bad URL, a missing file or a read error, is logged and ends
            // at the -1 below.
            LogUtils.e(e.getMessage(), e);
        } finally {
            // Only the input is closed here; outputStream stays open for the caller.
            IOUtils.closeQuietly(inputStream);
        }
        return -1;
    }
}
