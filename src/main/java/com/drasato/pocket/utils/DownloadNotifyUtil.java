/*
 * Shows and updates a single download-progress notification: the builder and NOTIFY_ID are reused,
 * so every call replaces the same entry. Call showProgressNotify first, setNotify with values from
 * 0 to 100, then downloadFinish or downloadFailed.
 */
package com.drasato.pocket.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.drasato.pocket.R;

/**
 * The progress notification of the app update download.
 */
public class DownloadNotifyUtil {
    private static final int NOTIFY_ID = 0x1001;

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public DownloadNotifyUtil(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    public void showProgressNotify() {
        builder.setContentText("正在下载 0%").setProgress(100, 0, false);
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void setNotify(int percent) {
        builder.setContentText("正在下载 " + percent + "%").setProgress(100, percent, false);
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void downloadFinish() {
        // A zero maximum removes the progress bar, and the entry becomes dismissable and clears on
        // tap.
        builder.setContentText("下载完成").setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void downloadFailed() {
        builder.setContentText("下载失败").setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.build());
    }
}
