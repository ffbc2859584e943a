// Stand-in for the QQ SDK's Tencent (com.tencent.tauth). There is no QQ client: "QQ" counts as present,
// login authorises at once (onComplete with a JSONObject holding ret, openid, access_token, expires_in;
// openid from the system property pocket.qq.openid, default "QQOPENIDSTANDIN0001"), and shares complete
// at once (onComplete with an empty JSONObject) after logging "shareToQQ|shareToQzone <targetUrl>" under tag
// "Tencent". Listeners run on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        // New each call; the SDK keeps one instance per app id.
        return new Tencent(appId);
    }

    public boolean isSupportSSOLogin(Activity activity) {
        // Always true; the SDK checks for an installed QQ able to log in.
        return true;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", System.getProperty("pocket.qq.openid", "QQOPENIDSTANDIN0001"));
            response.put("access_token", "qq-token-" + appId);
            response.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        complete(listener, response);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", "shareToQQ " + params.getString("targetUrl"));
        complete(listener, new JSONObject());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i("Tencent", "shareToQzone " + params.getString("targetUrl"));
        complete(listener, new JSONObject());
    }

    /** Results are delivered directly, so there is never a pending one to pick up here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void complete(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
