/*
 * Covers the version check MainActivity runs on start, against a stub server that offers version
 * 9.9.0. The installed versionName is set through the shadow package manager, and only an older
 * one makes the update dialog appear. Download turns the button to an in-progress label, posts
 * progress notifications, writes the apk into the download directory and starts a view intent for
 * it; a failed download posts a failure notice and closes the dialog. updateDialog waits until no
 * thread whose class name starts with MainActivity's is alive, then idles the main looper, so the
 * dialog is only looked for once the check has ended.
 */
package com.drasato.pocket.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.MainActivity;
import com.drasato.pocket.utils.FileUtils;
import com.drasato.pocket.utils.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** The version check on start offers a newer version and downloads it with a progress notification. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void setUp() {
        Home.reset();
    }

    @After
    public void tearDown() {
        Home.close();
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedTheSameIsNot() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // An equal version, 9.9.0, gets no offer.
        info.versionName = "9.9.0";
        Home.start();
        assertEquals(null, updateDialog());
        Home.close();

        // 9.10.0 also gets none, so the parts are compared as numbers: 10 beats 9, though the
        // string "9.10.0" sorts before "9.9.0".
        info.versionName = "9.10.0";
        Home.start();
        assertEquals(null, updateDialog());
        Home.close();

        info.versionName = "1.0.0";
        MainActivity main = Home.start();
        Dialog dialog = updateDialog();
        assertEquals("9.9.0", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
        TextView download = (TextView) dialog.findViewById(R.id.btn_download);
        download.performClick();
        assertEquals("升级中", download.getText().toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first progress notification reads 0%, and the test waits until it reads download
        // complete.
        assertEquals("正在下载 0%", text(manager));
        AppTestSupport.waitFor(() -> "下载完成".equals(text(manager)));
        assertTrue(!dialog.isShowing());
        File apk = new File(FileUtils.getDir("download"), "pocket-9.9.0.apk");
        // The stub server's package is 65536 bytes; the install intent points at this file with
        // the Android package type.
        assertEquals(65536, apk.length());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void aNewerVersionIsOfferedUntilItIsClosedThreeTimes() throws Exception {
        oldVersion();
        // The stored tip version and a count of 3 set up the offer; after three closes the fourth
        // start shows no dialog.
        UIUtils.putString(UIUtils.CURRENT_VERSION_TIPS, "9.8.0");
        UIUtils.putInteger(UIUtils.VERSION_TIPS_NUMBER, 3);
        for (int i = 0; i < 3; i++) {
            Home.start();
            updateDialog().findViewById(R.id.iv_close).performClick();
            Home.close();
        }
        Home.start();
        assertEquals(null, updateDialog());
    }

    @Test
    public void aFailedDownloadEndsAndClosesTheDialog() throws Exception {
        oldVersion();
        // A plain file takes the place of the download directory, so writing the apk fails.
        File blocked = FileUtils.getDir("download");
        FileUtils.RecursionDeleteFile(blocked);
        assertTrue(blocked.createNewFile());
        Home.start();
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.btn_download).performClick();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.waitFor(() -> "下载失败".equals(text(manager)));
        assertTrue(!dialog.isShowing());
    }

    private static void oldVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
    }

    /** The update dialog shown once the version check has ended, or null. */
    private static Dialog updateDialog() {
        AppTestSupport.waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Nested classes of MainActivity carry its name as a prefix (e.g. MainActivity$1),
                // so this matches the threads its check runs on.
                if (thread.getClass().getName().startsWith(MainActivity.class.getName())) {
                    return false;
                }
            }
            return true;
        });
        // Runs any work those threads posted, such as showing the dialog, before the shown dialogs
        // are searched.
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_version_name) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(NotificationManager manager) {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Reads the text of the latest notification, or null when there is none.
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
