/*
 * Thin wrapper over Android's Log that sends every message under one fixed tag. A message is
 * printed only when the configured Log_Level is at or below the call's level, and null messages
 * are dropped.
 */
package com.talbevel.inshare.util;

import android.util.Log;

public final class LogUtil {

	// Default App Tag
	private final static String sTag = "InShare";

	// the lowest log level that gets printed
	private static LOGLEVEL Log_Level = LOGLEVEL.VERBOSE;

	public static void v(String sMsg) {

		// Since VERBOSE is 0, this passes only when Log_Level is VERBOSE itself.
		if ((Log_Level.GetValue() <= LOGLEVEL.VERBOSE.GetValue())
				&& sMsg != null)
			Log.v(sTag, sMsg);
	}

	public static void d(String sMsg) {

		if ((Log_Level.GetValue() <= LOGLEVEL.DEBUG.GetValue()) && sMsg != null)
			Log.d(sTag, sMsg);
	}

	public static void i(String sMsg) {

		if ((Log_Level.GetValue() <= LOGLEVEL.INFO.GetValue()) && sMsg != null)
			Log.i(sTag, sMsg);
	}

	public static void w(String sMsg) {

		if ((Log_Level.GetValue() <= LOGLEVEL.WARNING.GetValue())
				&& sMsg != null)
			Log.w(sTag, sMsg);
	}

	public static void e(String sMsg) {

		if ((Log_Level.GetValue() <= LOGLEVEL.ERROR.GetValue()) && sMsg != null)
			Log.e(sTag, sMsg);
	}

	public static void e(String sMsg, Throwable tr) {
		if ((Log_Level.GetValue() <= LOGLEVEL.ERROR.GetValue()) && sMsg != null)
			Log.e(sTag, sMsg, tr);
	}

	public enum LOGLEVEL {
		VERBOSE(0),
		DEBUG(1),
		INFO(2),
		WARNING(3),
		ERROR(4),
		/**
		 * At 5 it is above ERROR's 4, so this level lets no message through.
		 */
		NON(5); // without any logs
		int mnLevel = 0;

		LOGLEVEL(int nLevel) {
			mnLevel = nLevel;
		}

		public int GetValue() {
			return mnLevel;
		}
	}
}
