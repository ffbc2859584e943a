/*
 * Tells whether this app's main process currently runs at foreground importance.
 */
package com.drasato.pocket.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CheckAppLaunchUtil {

    /** True when this app's process is the foreground process. */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list counts as background.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process whose name equals the package name is checked; the first match
            // decides, and no match gives false.
            if (packageName.equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
