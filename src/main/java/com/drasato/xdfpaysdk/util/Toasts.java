/*
 * Shows a short-duration toast message through VdsAgent.
 */
package com.drasato.xdfpaysdk.util;

import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

public class Toasts {
	public static void show(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Toast.makeText returns a Toast, so VdsAgent.showToast handles it.
		if (!(toast instanceof Toast)) {
			toast.show();
		} else {
			VdsAgent.showToast(toast);
		}
	}
}
