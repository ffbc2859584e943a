package com.drasato.pocket.news;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.activity.SplashActivity;
import com.drasato.pocket.utils.Constants;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the news, favourites and messages tests. */
final class NewsScreens {
    private NewsScreens() {
    }

    /** Logged out, no login observers or favourite pages left from earlier tests. */
    static void reset() {
        AppTestSupport.fresh();
    }

    /** Runs the app from its splash screen and returns the main screen. */
    static Activity main() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.waitFor(() -> splash.isFinishing());
        return AppTestSupport.follow(splash);
    }

    /** Logs in with an SMS code on the given login screen (a new phone makes a new account). */
    static String login(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        AppTestSupport.click(login, R.id.get_reg_code);
        AppTestSupport.waitFor(() -> AppTestSupport.server().lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.edt_code)).setText(AppTestSupport.server().lastSmsCode(phone));
        AppTestSupport.click(login, R.id.btn_login);
        AppTestSupport.waitFor(() -> login.isFinishing());
        AppTestSupport.settle();
        assertTrue(Constants.USER_ID != null && Constants.USER_ID.equals(AppTestSupport.server().userIdOf(phone)));
        return Constants.USER_ID;
    }

    static String login(String phone) {
        return login(AppTestSupport.start(LoginSmsCodeActivity.class, new Intent()), phone);
    }

    /** Lays the window out at phone size so list rows exist. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    static List<String> words(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(words(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
