/*
 * Checks push handling with JUnit under Robolectric. The app uploads its push client id to the
 * test server once, and registering the push service again does not upload it a second time. A
 * pushed JSON payload becomes the single system notification. Tapping it opens the payload's link
 * in the web view while the app is in the foreground, and opens the splash screen when no activity
 * is left and the process is only cached. The push, setForeground and tap helpers share the
 * Application obtained in setUp, and each result is read back through Robolectric shadows.
 */
package com.drasato.pocket.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.SplashActivity;
import com.drasato.pocket.service.GetuiIntentService;
import com.drasato.pocket.utils.AppManager;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The push client id is uploaded once; a pushed message becomes a notification whose tap opens its link. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private String link;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // fresh() is called before the link is built, so the link's host is the same server whose
        // device uploads the tests count.
        link = AppTestSupport.fresh().baseUrl() + "/appweb/information/informaArticle.html?id=1";
        AppTestSupport.settle();
    }

    @Test
    public void clientIdIsUploadedOnceAndAMessageTapOpensItsLink() {
        String clientId = PushManager.getInstance().getClientid(app);
        // The startup flow already sent this id once. The count is taken before and after
        // registering again to show the second registration adds no upload.
        assertEquals(1, AppTestSupport.server().deviceUploads(clientId));
        PushManager.getInstance().registerPushIntentService(app, GetuiIntentService.class);
        AppTestSupport.settle();
        assertEquals(1, AppTestSupport.server().deviceUploads(clientId));

        // The title and content come from the payload fields of the same names. The link field is
        // what the tap must open.
        Notification shown = push("{\"title\":\"开课提醒\",\"content\":\"明天上课\",\"link\":\"" + link + "\"}");
        assertEquals("开课提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("明天上课", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Foreground state is set before the tap because the notification's target depends on
        // whether the app's process is reported as foreground.
        setForeground(true);
        Intent opened = tap(shown);
        assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
        Activity page = AppTestSupport.start(CommonWebViewActivity.class, opened);
        WebView web = (WebView) page.findViewById(R.id.fragment_common_webview_webview);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aNewClientIdIsUploadedToo() {
        assertEquals(1, AppTestSupport.server().deviceUploads(PushManager.getInstance().getClientid(app)));
        // Writes a value made unique by nanoTime into the app's private preferences under "cid".
        // After re-registering, the id that getClientid now reports is expected to have been
        // uploaded exactly once.
        app.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE).edit().putString("cid", "cid" + System.nanoTime()).commit();
        PushManager.getInstance().registerPushIntentService(app, GetuiIntentService.class);
        AppTestSupport.settle();
        assertEquals(1, AppTestSupport.server().deviceUploads(PushManager.getInstance().getClientid(app)));
    }

    @Test
    public void aTapWhileTheAppIsNotRunningOpensTheSplashScreen() {
        Notification shown = push("{\"content\":\"明天上课\",\"link\":\"" + link + "\"}");
        // The payload has no title, so the notification shows a fixed default title instead.
        assertEquals("新消息通知", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // All activities are finished and the process is reported as cached, so the tap finds the
        // app not running.
        AppManager.getAppManager().finishAllActivity();
        setForeground(false);
        assertEquals(SplashActivity.class.getName(), tap(shown).getComponent().getClassName());
    }

    private Notification push(String payload) {
        // deliverMessage must report that it handled the bytes. The payload is encoded as UTF-8 so
        // the Chinese text arrives intact.
        assertTrue(PushManager.deliverMessage(app, payload.getBytes(StandardCharsets.UTF_8)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must exist, so index 0 is the one just posted and nothing is
        // left over from earlier steps.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private void setForeground(boolean foreground) {
        // Only the importance field matters to the app's check. The pid is 1, and the package name
        // must match so the entry counts as this app's process.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private Intent tap(Notification shown) {
        try {
            // A failing send becomes an AssertionError, so the test fails instead of needing a
            // checked exception in each caller.
            shown.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppTestSupport.settle();
        // settle() runs first so the activity start queued by the PendingIntent is recorded before
        // it is read. A null result fails with "nothing opened".
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue("nothing opened", opened != null);
        return opened;
    }
}
