/*
 * Routes a notification tap: while the app is in the foreground or still has an activity, it opens
 * the web view with the tapped link; otherwise it starts the splash screen.
 */
package com.drasato.pocket.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.SplashActivity;
import com.drasato.pocket.utils.AppManager;
import com.drasato.pocket.utils.CheckAppLaunchUtil;

public class PushOnClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent clickIntent) {
		if (CheckAppLaunchUtil.isRunningForeground(context)) {
			CommonWebViewActivity.start(context, clickIntent.getStringExtra("link"));
		} else {
			if (AppManager.getAppManager().hasActivity()) {
				CommonWebViewActivity.start(context, clickIntent.getStringExtra("link"));
			} else {
				Intent intent = new Intent();
				intent.setClass(context, SplashActivity.class);
				// A receiver has no activity task, so NEW_TASK is needed to start an activity from
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}

}
