package com.drasato.xdfpaysdk.util;

import android.util.Log;

/**
 * Pay module logging, written only while isLog is true.
 */
public class Logs {
    private static final String TAG = "xdfpay";
    public static boolean isLog = false;

    public static void i(String msg) {
        if (isLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
