package com.drasato.pocket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.IntentTool;
import com.gensee.utils.ACache;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** What the account tests share: a logged-out start, the guest's way in, typing, tapping. */
final class Accounts {
    private Accounts() {
    }

    /**
     * The server, with nobody logged in and observers of earlier tests dropped (also their login screens on the
     * event bus: the host never stops them).
     */
    static StubServer loggedOut() {
        StubServer server = AppTestSupport.fresh();
        // The next EventBus.getDefault() builds a new bus, so subscribers left by earlier tests
        // get nothing from this one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        UserLoginManager.getInstance().exit();
        return server;
    }

    /** What a gated entry does for a guest: the login screen the app picks. */
    static Activity guestLogin() {
        IntentTool.startActivityLogin(RuntimeEnvironment.getApplication());
        return next();
    }

    /** The screen the app started last, opened as the app would open it. */
    static Activity next() {
        // Each call takes the intent off the queue, so repeated calls walk the started screens in
        // order. A call when nothing was started fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            // The recorded intent is passed on, so its extras reach the screen.
            return AppTestSupport.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            // Turned into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Taps a view and opens the screen that tap started. */
    static Activity tap(Activity activity, int id) {
        AppTestSupport.click(activity, id);
        return next();
    }

    /** Taps a button of the popup window shown last and opens the screen that tap started. */
    static Activity tapPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("popup not shown", popup != null && popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        // Lets the work posted by the click run before the started screen is read.
        AppTestSupport.settle();
        return next();
    }

    /** True while the loading dialog (or any dialog shown last) is on screen. */
    static boolean loading() {
        // Any dialog shown last counts, so a later non-loading dialog also reads as loading.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String cached(String key) {
        return ACache.get(RuntimeEnvironment.getApplication()).getAsString(key);
    }

    /** Waits until the login screens close, then checks who is logged in and by which login type. */
    static void loggedIn(Activity screen, String userId, String loginType) {
        // The login answer arrives asynchronously, so the checks wait until the screen closes.
        AppTestSupport.waitFor(screen::isFinishing);
        assertEquals(userId, Constants.USER_ID);
        assertEquals(loginType, cached("KEY_LOGINTYPE"));
    }
}
