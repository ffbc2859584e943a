/*
 * Receives Getui push callbacks, turning pass-through messages into notifications and uploading
 * the device's client id. onReceiveClientId stores the id in Constants.CLIENTID and, unless that
 * id was already recorded, runs the upload on a pool thread. The upload records the id only after
 * the server reports success, so a failed upload is tried again on the next client id callback.
 * showNotification parses the payload as JSON and wires a tap to PushOnClickReceiver with the
 * message's link.
 */
package com.drasato.pocket.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.CancleCollectionBean;
import com.drasato.pocket.model.DeviceInfoUploadRequest;
import com.drasato.pocket.utils.AppUtil;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.Trace;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.util.Map;
import java.util.Random;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest
 * 中声明, 否则无法接受消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执
 */

public class GetuiIntentService extends GTIntentService {

	public GetuiIntentService() {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// 透传消息的处理
		showNotification(context, msg);
		
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
		Constants.CLIENTID = clientid;
		// 如果已经成功上传了这个clientid就不再上传
		boolean uploaded = clientid != null && clientid.equals(UIUtils.getString("uploadClientId"));
		// Example: if "a1" was recorded earlier and "a1" arrives again, nothing is sent; a new
		// "b2" is uploaded.
		if (!uploaded && !TextUtils.isEmpty(clientid)) {
			ThreadManager.getLongPool().execute(new UploadDeviceInfo());
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

	}

	/**
	 * 设备信息上传
	 */
	public void uploadDeviceInfo() {
		Trace.e("spalsh" + Constants.CLIENTID + "----clientId==="+PushManager.getInstance().getClientid(this));
		// Reads the shared constant at run time, so it uploads whatever id was last stored, not
		// necessarily the one that queued this task.
		if (!TextUtils.isEmpty(Constants.CLIENTID)) {
			DeviceInfoUploadRequest request = new DeviceInfoUploadRequest();
			request.clientId = Constants.CLIENTID;
			request.systemType = "1";
			request.terminalId = AppUtil.getDeviceId();
			request.userId = Constants.USER_ID;
			CancleCollectionBean result = HttpsUtil.doPostNotEntrypt(UrlConstants.ADD_DEVICE_INFO, request,
					CancleCollectionBean.class);
			if (result != null) {
				// A null reply or a false result records nothing, leaving the next client id
				// callback free to retry.
				if (result.result) {
					// 只有数据上传成功才会进行记录
					UIUtils.putString("uploadClientId", request.clientId);
					Trace.e("spalsh" + Constants.CLIENTID + "----mess==="+result.message);
				}
			}
		}
	}

	public class UploadDeviceInfo implements Runnable {

		@Override
		public void run() {
			uploadDeviceInfo();
		}
	}
	
	@SuppressWarnings({"deprecation", "unchecked"})
	private void showNotification(Context context,GTTransmitMessage msg){
		if (msg!=null) {
			// The payload must be a JSON object; content, title and link are read as strings and
			// may be absent.
			Map<String,Object> map = (Map<String,Object>) JSON.parse(new String(msg.getPayload()));
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.mipmap.icon)
					.setContentText((String)map.get("content"))
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.icon));
			if (!TextUtils.isEmpty((String)map.get("title"))) {
				mBuilder.setContentTitle((String)map.get("title"));
			}else{
				mBuilder.setContentTitle("新消息通知");
			}
			mBuilder.setTicker((String)map.get("content"));
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			mBuilder.setAutoCancel(true);
			Intent receiverIntent = new Intent(context,PushOnClickReceiver.class);
			receiverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			receiverIntent.putExtra("link", (String)map.get("link"));
			// Random request codes keep each pending intent distinct: with codes 17 and 523, two
			// notifications keep their own links, but if both drew 17, FLAG_UPDATE_CURRENT would
			// give the first the second's link.
			PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, new Random().nextInt(9999), receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Messages with equal hash codes share one notification slot and replace each other.
			mNotificationManager.notify(msg.hashCode(), mBuilder.build());
		}
	}

}
