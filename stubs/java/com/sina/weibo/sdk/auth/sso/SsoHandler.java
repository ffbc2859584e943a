// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso). There is no Weibo client or
// server: authorize() succeeds at once (on the main thread) with the uid from the system property
// pocket.weibo.uid (default "WEIBOUIDSTANDIN0001").
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken token = new Oauth2AccessToken(System.getProperty("pocket.weibo.uid", "WEIBOUIDSTANDIN0001"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /** Results are delivered directly by authorize, so there is nothing to pick up here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
