package com.drasato.pocket;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.drasato.pocket.manger.ImageLoaderManger;
import com.drasato.pocket.service.GetuiIntentService;
import com.igexin.sdk.PushManager;

/**
 * Keeps the application context, the main-thread handler and the main thread id for UIUtils;
 * sets up the image loader and push at start.
 */
public class XDFApplication extends Application {
    private static Context mContext;
    private static Handler mMainHandler;
    private static long mMainThreadId;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // onCreate runs on the main thread, so this handler posts to the main looper.
        mMainHandler = new Handler();
        // Taken here for the same reason: this is the main thread's id.
        mMainThreadId = android.os.Process.myTid();

        // Application.onCreate runs before any screen, so the loader is ready for the first image.
        ImageLoaderManger.getInstance().initImageLoader();

        PushManager.getInstance().initialize(this, null);
        PushManager.getInstance().registerPushIntentService(this, GetuiIntentService.class);
    }

    public static Context getContext() {
        return mContext;
    }

    public static Handler getMainHandler() {
        return mMainHandler;
    }

    public static long getMainThreadId() {
        return mMainThreadId;
    }
}
