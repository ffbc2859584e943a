/*
 * Started service that keeps asking for the user's info until a given student code shows up in it,
 * then stops itself. onStartCommand registers the stop receiver and launches the first request;
 * each callback either stops the service or requests again. The flag, set in onCreate and cleared
 * by the receiver, is the shared state that ends the loop.
 */
package com.drasato.pocket.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.utils.Constants;

/**
 * 获取studentcode，直到获取成功或收到 "unbindService" 广播后停止服务
 */
public class GetStudentCodeService extends Service {
	/** 标记是否应该执行获取数据的操作 */
	private boolean flag;
	
	/**
	 * Created once in onCreate and unregistered in onDestroy.
	 */
	private CommandReceiver commandReceiver;

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("onBind");
		return null;
	}

	@Override
	public void onCreate() {
		flag = true;
		commandReceiver = new CommandReceiver();
		System.out.println("onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");
		receBroadcastReceiver();
		String studentCode = null;
		// A sticky restart after the process is killed passes a null intent.
		if (intent!=null) {
			studentCode = intent.getStringExtra("studentCode");
		}
		// Without a student code nothing is requested, but the receiver stays registered.
		if (!TextUtils.isEmpty(studentCode)) {
			getUserInfoByUserId(studentCode);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	private void receBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("unbindService");
		registerReceiver(commandReceiver, intentFilter);
	}


	/** 广播不要忘记注销 */
	@Override
	public void onDestroy() {
		if (null != commandReceiver) {
			unregisterReceiver(commandReceiver);
		}
		System.out.println("onDestroy");
		super.onDestroy();
	}

	void getUserInfoByUserId(final String studentCode) {
		// Once the receiver clears flag, later callbacks return here without sending a new
		// request.
		if (flag) {
			UserLoginManager.getInstance().yanZhengUserInfo(new UserLoginManager.GetUserInfoFinish() {
				@Override
				public void getUserInfoFinish() {
					if (UserInfoManager.getInstance().studentCodeExit(studentCode)) {
						// 已有用户id时刷新数据
						if (!TextUtils.isEmpty(Constants.USER_ID)) {
							UserLoginManager.getInstance().notifyChanged();
						}
						stopSelf();
					} else {// 否则再次获取
						// Asks again right away; only a cleared flag or a matching code ends the
						// loop.
						getUserInfoByUserId(studentCode);
					}
				}
			});
		}
	}
	
	private class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("unbindService".equals(intent.getAction())) {
				//不再执行服务
				flag = false;
				stopSelf();
			}
		}
		
	}
}
