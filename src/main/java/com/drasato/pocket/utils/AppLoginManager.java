package com.drasato.pocket.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the login and register screens so that all of them close once the user is logged in.
 */
public class AppLoginManager {
    private static final AppLoginManager INSTANCE = new AppLoginManager();
    private final Stack<Activity> activities = new Stack<Activity>();

    private AppLoginManager() {
    }

    public static AppLoginManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
