package com.drasato.pocket.search;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.activity.SplashActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Small view helpers shared by the search and nearby-school tests. */
final class Screens {
    private Screens() {
    }

    /** Runs the app from its splash screen (token, city list, location) and returns the main screen. */
    static Activity main() {
        AppTestSupport.fresh();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen finishes itself only after its startup work is done, so this waits
        // instead of settling once.
        AppTestSupport.waitFor(() -> splash.isFinishing());
        return AppTestSupport.follow(splash);
    }

    /** Lays the window out at phone size so list rows exist. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A fixed 480 x 4000 window, tall enough for the lists in these tests to lay out all their
        // rows at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /** The shown TextViews under the view, in layout order. */
    static List<TextView> texts(View view) {
        List<TextView> out = new ArrayList<>();
        // INVISIBLE and GONE subtrees are skipped whole, so texts in closed menus or hidden
        // containers are never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * The texts of the shown TextViews under the view, in layout order.
     */
    static List<String> words(View view) {
        List<String> out = new ArrayList<>();
        for (TextView t : texts(view)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    /** The texts of the shown views with this id under the view, after laying the activity out. */
    static List<String> words(Activity activity, int id) {
        // Laid out first, so rows bound since the last layout are counted.
        layout(activity);
        List<String> out = new ArrayList<>();
        for (TextView t : texts(activity.getWindow().getDecorView())) {
            if (t.getId() == id) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** A finger pushing the view's content up from its bottom edge (load more). */
    static void push(Activity activity, View view) {
        layout(activity);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10;
        // A short first move, then a long drag upward. UP is sent at the last MOVE's position, so
        // it adds no extra distance.
        float[] ys = {y, y - 40, y - 400, y - 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Event times are 10 ms apart in order, with no meta state.
            MotionEvent event = MotionEvent.obtain(0, i * 10, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        AppTestSupport.settle();
    }

    /** Lays out the activity, then taps the shown text under the view. */
    static void tap(Activity activity, View under, String text) {
        layout(activity);
        for (TextView t : texts(under)) {
            if (t.getText().toString().equals(text)) {
                View target = t;
                // Climbs to the nearest ancestor with a click listener, or stops at the row
                // directly under an AdapterView, which handles item clicks itself.
                while (!target.hasOnClickListeners() && !(target.getParent() instanceof AdapterView)) {
                    target = (View) target.getParent();
                }
                // A click listener takes precedence over an item click.
                if (target.hasOnClickListeners()) {
                    target.performClick();
                } else {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    list.performItemClick(target, list.getPositionForView(target), 0);
                }
                AppTestSupport.settle();
                return;
            }
        }
        // On failure, the shown texts are listed so the missing one can be compared.
        assertTrue("no shown text " + text + " in " + words(under), false);
    }
}
