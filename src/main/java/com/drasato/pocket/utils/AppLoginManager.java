package com.drasato.pocket.utils;

/**
 * Keeps the login and register screens so that all of them close once the user is logged in.
 */
public class AppLoginManager extends AppManager {
    /**
     * This stack is separate from AppManager's, so finishing one group leaves the other open.
     */
    private static final AppLoginManager INSTANCE = new AppLoginManager();

    private AppLoginManager() {
    }

    public static AppLoginManager getAppManager() {
        return INSTANCE;
    }
}
