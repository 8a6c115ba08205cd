/*
 * Forwards the image library's debug and error logs to the app's LogUtil.
 */
package com.talbevel.inshare.lib.sdk.util;

import com.talbevel.inshare.util.LogUtil;

/**
 * 图片库的日志, 走应用的LogUtil(同一个tag和级别)
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Passes the text through unchanged.
     */
    public static void d(String content) {
        LogUtil.d(content);
    }

    public static void e(String content, Throwable tr) {
        // e.getMessage()可能为null, LogUtil不打印null消息
        LogUtil.e(content != null ? content : String.valueOf(tr), tr);
    }
}
