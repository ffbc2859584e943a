package com.drasato.pocket.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the order and payment screens so that they can be closed together.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    /**
     * Screens are kept in the order they were added, and finishAllActivity walks them in that
     * order.
     */
    private final Stack<Activity> activities = new Stack<Activity>();

    protected AppManager() {
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        // The same screen added twice is kept twice.
        activities.add(activity);
    }

    /**
     * Finishes every kept screen that is not already finishing, then empties the stack, so a
     * second call does nothing.
     */
    public void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** True while a kept screen is still open (finished ones are dropped first). */
    public boolean hasActivity() {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                // Removal goes through the iterator; removing from the stack inside the loop would
                // throw ConcurrentModificationException.
                it.remove();
            }
        }
        return !activities.isEmpty();
    }
}
