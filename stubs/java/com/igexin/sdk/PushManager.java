// Stand-in for the Getui SDK's PushManager (com.igexin.sdk). The client id is a UUID kept per install
// (shared preferences "getui_stand_in"). registerPushIntentService creates the service class, and
// once initialize has also been called, hands it the client id (onReceiveClientId) on the main thread.
// Test hook: deliverMessage(context, payload) passes a message to the service's onReceiveMessageData.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private GTIntentService service;
    private boolean initialized;
    private boolean cidDelivered;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The second argument (the SDK's custom push service class) is not needed by the stand-in. */
    public void initialize(Context context, Class<?> userPushService) {
        appContext = context.getApplicationContext();
        initialized = true;
        deliverClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        appContext = context.getApplicationContext();
        try {
            service = serviceClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        service.attach(appContext);
        cidDelivered = false;
        deliverClientId();
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        // Makes a client id at once and keeps it; the SDK returns null until its server has issued
        // one.
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).commit();
        }
        return cid;
    }

    /** Test hook: delivers a pass-through message to the registered service; false if none is registered. */
    public static boolean deliverMessage(Context context, byte[] payload) {
        GTIntentService target = INSTANCE.service;
        if (target == null) {
            return false;
        }
        target.onReceiveMessageData(context, new GTTransmitMessage(payload));
        return true;
    }

    private void deliverClientId() {
        if (!initialized || service == null || cidDelivered) {
            return;
        }
        cidDelivered = true;
        final GTIntentService target = service;
        final String cid = getClientid(appContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onReceiveClientId(appContext, cid);
            }
        });
    }
}
