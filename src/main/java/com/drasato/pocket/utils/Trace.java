/*
 * Logs messages at error level under one fixed tag; a null message is logged as the text null.
 */
package com.drasato.pocket.utils;

import android.util.Log;

public class Trace {
    private static final String TAG = "Trace";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
