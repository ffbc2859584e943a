/*
 * Taps the share row on the me tab and captures the ShareActivity intent it starts, along with its
 * ShareModle extra. The share helper replays that intent once per platform: it starts a new
 * ShareActivity, taps one platform in its ShareDialog and returns the latest toast. last reads the
 * newest log message for a tag, so platforms that show no toast are checked by what they log.
 * Weibo is tried first with no package installed, then again after one is registered with the
 * shadow package manager.
 */
package com.drasato.pocket.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.share.ShareActivity;
import com.drasato.pocket.share.ShareDialog;
import com.drasato.pocket.share.ShareModle;
import com.drasato.pocket.utils.UrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sharing the app from the me tab offers each platform and hands the share to its SDK or stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public final MeApp.Fresh fresh = new MeApp.Fresh();

    @Test
    public void sharingTheAppReachesEachPlatform() {
        Activity main = MeApp.meTab();
        AppTestSupport.click(main, R.id.rl_me_share);
        // The me tab does not show the sheet itself; it starts ShareActivity and passes the item
        // as a serializable extra.
        Intent sheet = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), sheet.getComponent().getClassName());
        ShareModle item = (ShareModle) sheet.getSerializableExtra("sharemodel");
        assertEquals("掌上学堂", item.title);
        assertEquals(UrlConstants.SHARE_APP_DOWNLOAD_URL, item.actionUrl);

        // the WeChat SDK finds no WeChat on this device
        assertEquals("您还未安装微信客户端", share(sheet, R.id.ly_share_weichat));
        assertEquals("您还未安装微信客户端", share(sheet, R.id.ly_share_weichat_circle));
        assertEquals("尚未安装微博，请先安装微博", share(sheet, R.id.ly_share_sina_weibo));
        // Once a package named com.sina.weibo is installed, the same tap shows no toast and logs a
        // success line under ShareActivity.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.applicationInfo = new ApplicationInfo();
        weibo.applicationInfo.packageName = weibo.packageName;
        shadowOf(main.getPackageManager()).installPackage(weibo);
        assertNull(share(sheet, R.id.ly_share_sina_weibo));
        assertEquals("微博分享成功", last("ShareActivity"));
        // QQ and Qzone show no toast; each logs its method name and the shared URL under the
        // Tencent tag.
        assertNull(share(sheet, R.id.ly_share_qq));
        assertEquals("shareToQQ " + item.actionUrl, last("Tencent"));
        assertNull(share(sheet, R.id.ly_share_qq_zone));
        assertEquals("shareToQzone " + item.actionUrl, last("Tencent"));
    }

    /** Opens the share sheet the me tab asked for and taps a platform; returns the toast it showed. */
    private static String share(Intent sheet, int platform) {
        // Clearing toasts first means a null result shows that this tap raised no toast, instead
        // of repeating an earlier platform's message.
        ShadowToast.reset();
        Activity activity = AppTestSupport.start(ShareActivity.class, sheet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        dialog.findViewById(platform).performClick();
        AppTestSupport.settle();
        // Every platform tap, whether or not it succeeds, must close the sheet activity.
        assertTrue(activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns null when nothing was logged under the tag, otherwise the newest message.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
