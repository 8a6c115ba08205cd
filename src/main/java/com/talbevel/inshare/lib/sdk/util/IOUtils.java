/*
 * Static helper that closes a Closeable, doing nothing on null and swallowing any Throwable that
 * close throws.
 */
package com.talbevel.inshare.lib.sdk.util;

import java.io.Closeable;

public class IOUtils {

    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }
}
