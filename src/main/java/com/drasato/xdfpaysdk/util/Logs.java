/*
 * Info and error lines share the tag "xdfpay"; setting the public isLog turns them on.
 */
package com.drasato.xdfpaysdk.util;

import android.util.Log;

/**
 * 支付模块日志, 仅在isLog为true时输出.
 */
public class Logs {
	private static final String TAG = "xdfpay";
	public static boolean isLog = false;

	public static void i(String msg) {
		if (isLog) {
			// String.valueOf turns a null message into "null".
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (isLog) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
