/*
 * Delegates to Android's TextUtils.isEmpty, so a null or zero-length string is empty and a string
 * of spaces is not.
 */
package com.talbevel.inshare.util;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null或""为空 */
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}
}
