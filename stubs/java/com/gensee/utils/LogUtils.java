// Replacement for the gensee SDK's LogUtils (com.gensee.utils): logging to android.util.Log.
package com.gensee.utils;

import android.util.Log;

public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
