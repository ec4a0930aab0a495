/*
 * Each method hands its tag, message and optional Throwable unchanged to the Log call of the same
 * level.
 */
package com.zentero.framework;

import android.util.Log;

/**
 * The framework's log calls, sent to android.util.Log.
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}
}
