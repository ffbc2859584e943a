package com.drasato.pocket.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.drasato.pocket.view.LoadingDialog;

/**
 * Shows or hides an activity's loading dialog. Safe from any thread: the work is done on the
 * main thread. A null dialog or activity, or a finishing activity, shows nothing.
 */
public class LoadingDialogUtils {
    /**
     * Bound to the main looper, so tasks posted from worker threads run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showDialog(final Activity activity, final LoadingDialog dialog, final boolean show) {
        if (dialog == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (show) {
                    // The dialog is not shown for a null or finishing activity, where adding its
                    // window can fail. It is not shown twice either.
                    if (activity != null && !activity.isFinishing() && !dialog.isShowing()) {
                        dialog.show(LoadingDialog.LoadingType.LOADING, "");
                    }
                } else if (dialog.isShowing()) {
                    // Dismissing after the activity's window is gone can throw; the error is
                    // logged and swallowed.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Trace.e("dismiss loading dialog: " + e);
                    }
                }
            }
        };
        // On the main thread the task runs at once. From other threads it is posted and runs
        // later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
