/*
 * Reads facts about the installed app and the device from the application context, and passes a
 * downloaded package to the system installer.
 */
package com.drasato.pocket.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.drasato.pocket.XDFApplication;

import java.io.File;
import java.util.UUID;

public class AppUtil {
    private static final String KEY_DEVICE_ID = "device_id";

    public static String getVersionName() {
        Context context = XDFApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info gives an empty version name instead of an exception.
            return "";
        }
    }

    public static String getChannelName() {
        return "official";
    }

    /** ANDROID_ID, or a random id made once and kept in the preferences when there is none. */
    public static String getDeviceId() {
        Context context = XDFApplication.getContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID falls back to the id stored under device_id; a UUID is made and
        // stored only when that is also empty, so later calls return the same value.
        if (TextUtils.isEmpty(id)) {
            id = UIUtils.getString(KEY_DEVICE_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                UIUtils.putString(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    /** Hands the downloaded package to the system installer. */
    public static void installApp(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI and the package-archive MIME type select the installer; NEW_TASK lets a
        // non-activity context start it.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
