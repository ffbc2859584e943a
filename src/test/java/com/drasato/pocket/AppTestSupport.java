package com.drasato.pocket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drasato.pocket.fragment.CollectionFragmentFactory;
import com.drasato.pocket.fragment.MainFragmentFactory;
import com.drasato.pocket.fragment.MeFragment;
import com.drasato.pocket.manger.LocationManager;
import com.drasato.pocket.manger.OrderStateManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UrlConstants;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import cn.finalteam.okhttpfinal.HttpRequest;
import com.gensee.utils.ACache;
import stubserver.StubServer;

/** Starts the stub server once, points the app's address setting at it, and waits for the app's work. */
public final class AppTestSupport {
    /** An address where nothing listens: a request to it fails without a response. */
    public static final String DEAD = "http://127.0.0.1:1/down";
    private static StubServer server;

    private AppTestSupport() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            // Port 0 lets the system choose a free port; the server then lives for the whole test
            // run.
            server = StubServer.start(0);
        }
        // This is applied on every call, so the app's address is reset even when the server is
        // already running.
        UrlConstants.setBaseUrl(server.baseUrl());
        return server;
    }

    /**
     * The server, and the app as a new process would start it: a guest, no login, order or location observers
     * (home pages of earlier tests would reload on a location) and no main-screen or favourite tabs left by
     * earlier tests, no remembered login type.
     */
    public static StubServer fresh() {
        UserLoginManager.init();
        OrderStateManager.init();
        // Clearing the static field drops the location manager and its observers.
        ReflectionHelpers.setStaticField(LocationManager.class, "manager", null);
        UserLoginManager.getInstance().cleanUserLoginInfo();
        Constants.SELECT_USERINFO = null;
        MeFragment.clickPostion = -1;
        MainFragmentFactory.clearFragments();
        CollectionFragmentFactory.clearFragments();
        // This clears the remembered login type.
        ACache.get(RuntimeEnvironment.getApplication()).put("KEY_LOGINTYPE", (String) null);
        return server();
    }

    /** Idles the main looper until the worker pool and okhttpfinal are idle, or until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // It gives up after 15 s; the final assert checks again, so a condition reached on the
        // last pass still succeeds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Waits until no app work is left: the worker pool, okhttpfinal calls, and main looper tasks. */
    public static void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 15000;
        // It needs 5 idle checks in a row, about 50 ms, because finished work can queue more; any
        // busy check restarts the count. After 15 s it returns without failing.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.getLongPool();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !HttpRequest.isIdle();
            quiet = busy ? 0 : quiet + 1;
            sleep();
        }
        // This runs main looper tasks posted by the last callbacks.
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The next activity the given one started, opened as the app would open it. */
    public static Activity follow(Activity from) {
        // getNextStartedActivity consumes the intent, so each started activity can be followed
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view not shown", view != null);
        // performClick runs the listener synchronously.
        view.performClick();
        settle();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // This restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    /** Plays WeChat: its answer, sent through the SDK's own message channel to the app's entry screen, which opens. */
    public static Activity weChatAnswers(BaseResp resp, Class<? extends Activity> entry) {
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        // This marks the bundle with the token that a WeChat message carries.
        answer.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        answer.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        answer.targetClassName = entry.getName();
        // send must succeed; the entry screen is then built from the intent that send started.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), answer));
        return start(entry, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
