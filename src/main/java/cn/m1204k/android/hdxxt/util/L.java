/*
 * Thin wrappers over android.util.Log that output nothing while the public isDebug flag is false;
 * the one-argument forms use the fixed tag.
 */
package cn.m1204k.android.hdxxt.util;

import android.util.Log;

/**
 * 日志工具；isDebug 为 false 时不输出
 */
public class L {
	private static final String TAG = "hdxxt";
	public static boolean isDebug = true;

	public static void i(String msg) {
		// String.valueOf logs a null message as the text null.
		if (isDebug)
			Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg));
	}
}
