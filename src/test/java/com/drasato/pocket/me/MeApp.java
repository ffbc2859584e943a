package com.drasato.pocket.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.activity.SplashActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import stubserver.StubServer;

/** Opens the app at the me tab and logs in through the app's own SMS-code login screen. */
final class MeApp {
    private MeApp() {
    }

    /** Each test starts, and leaves, with no session, login observers or main-screen tabs of other tests. */
    static final class Fresh extends ExternalResource {
        StubServer server;

        @Override
        protected void before() {
            server = AppTestSupport.server();
            // Cleared before and after, so neither this test nor the next sees leftover state.
            reset();
        }

        @Override
        protected void after() {
            reset();
        }

        private static void reset() {
            AppTestSupport.fresh();
        }
    }

    /** Runs the app from its splash screen and shows the me tab. */
    static Activity meTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.waitFor(() -> splash.isFinishing());
        Activity main = AppTestSupport.follow(splash);
        AppTestSupport.click(main, R.id.rb_me);
        return main;
    }

    static void login(String phone) {
        login(AppTestSupport.start(LoginSmsCodeActivity.class, null), phone);
    }

    /** Asks for an SMS code on the login screen, types it and waits until login closes the screen. */
    static void login(Activity screen, String phone) {
        type(screen, R.id.edt_phone, phone);
        AppTestSupport.click(screen, R.id.get_reg_code);
        type(screen, R.id.edt_code, AppTestSupport.server().lastSmsCode(phone));
        AppTestSupport.click(screen, R.id.btn_login);
        // Only the screen closing is awaited here.
        AppTestSupport.waitFor(() -> screen.isFinishing());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the switch-student icon and returns the list of the popup it opens. */
    static ListView studentCodes(Activity activity) {
        AppTestSupport.click(activity, R.id.iv_icon);
        // The popup is shown from the application's popup list, not from the screen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.lv_student_code);
    }

    static void pick(ListView list, int position) {
        // The row's position is also passed as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestSupport.settle();
    }

    /** The texts a list row shows, in layout order. */
    static List<String> rowTexts(ListView list, int position) {
        List<String> out = new ArrayList<>();
        // Builds a new row for the position, not the one on screen.
        collect(list.getAdapter().getView(position, null, list), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A TextView subclass counts as one text and is not searched further.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The page the server sends for a URL, as a web view would ask for it. */
    static String fetch(String url) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** The next screen started, checked to be of the given type, and opened. */
    static Activity next(Activity from, Class<? extends Activity> type) {
        // Peeking leaves the start in place, so follow can still open it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // A missing start fails as a type mismatch instead of a null pointer.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return AppTestSupport.follow(from);
    }
}
