package com.drasato.pocket.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one app-wide loading dialog of the login screens. Shown only over a live activity;
 * closing when nothing is shown does nothing. Either call may come from any thread.
 */
public class LodDialogClass {
    /**
     * sDialog is only read and written inside tasks run on the main thread, via runOnMain.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static LoadingDialog sDialog;

    public static void showLodDialog(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A finishing activity's window is going away, so a dialog shown on it would fail
                // to attach.
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                // Any earlier dialog is closed first, so at most one exists and none is left over
                // its old activity.
                dismiss();
                sDialog = new LoadingDialog(context);
                sDialog.show(LoadingDialog.LoadingType.LOADING, "");
            }
        });
    }

    public static void closeLodDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (Exception e) {
                // the window went away with its activity
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            sDialog = null;
        }
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // Posted tasks run in posting order, so a show and then a close from a background
            // thread end closed.
            MAIN.post(task);
        }
    }
}
