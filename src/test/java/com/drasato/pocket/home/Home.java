package com.drasato.pocket.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.activity.MainActivity;
import com.drasato.pocket.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the app from its splash screen as a guest and keeps the main screen to close it after the test. */
final class Home {
    /**
     * Only the latest main screen is kept, so a second start without close leaves the earlier one
     * undestroyed.
     */
    private static ActivityController<MainActivity> main;

    private Home() {
    }

    /** A guest, new tabs, and every service address on the shared server. */
    static void reset() {
        AppTestSupport.fresh();
    }

    /** The splash screen does its work (waiting its full time when the city list never comes) and opens the main screen. */
    static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.settle();
        // If the splash is still up after settling, 3 seconds of main-looper time pass so its
        // timed start of the main screen fires.
        if (!splash.isFinishing()) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the splash's own intent so its extras arrive unchanged.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppTestSupport.settle();
        return main.get();
    }

    static void close() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
        AppTestSupport.server();
    }

    /** The screen the given one started next, checked by type. */
    static Intent next(ContextWrapper from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent fails with the expected class name instead of a NullPointerException.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    static void tapItem(AdapterView<?> list, int position) {
        // A fresh item view is made for the click; the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestSupport.settle();
    }

    /** The texts shown in a view and its children, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** Taps the shown text view with this text. */
    static void tapText(View root, String text) {
        View view = find(root, text);
        // On failure the message lists the visible texts, to show what was there instead.
        assertTrue("no " + text + " in " + texts(root), view != null);
        view.performClick();
        AppTestSupport.settle();
    }

    private static View find(View view, String text) {
        // Depth-first: the first match in layout order wins, and visibility is not checked here.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view (INVISIBLE or GONE) is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

