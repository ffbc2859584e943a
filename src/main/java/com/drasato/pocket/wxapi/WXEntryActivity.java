/*
 * Receives WeChat's callback intent: onCreate passes it to the SDK, which calls onReq or onResp on
 * this activity. Only login authorisation responses are forwarded, posted on the default EventBus
 * as a WeiXinResultEvent. The activity finishes after any response.
 */
package com.drasato.pocket.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.drasato.pocket.event.WeiXinResultEvent;
import com.drasato.pocket.share.weixin.WXShareUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页：登录授权结果交给正在显示的登录页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WXShareUtils.APP_ID).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are dropped.
        if (resp instanceof SendAuth.Resp) {
            EventBus.getDefault().post(new WeiXinResultEvent((SendAuth.Resp) resp));
        }
        // The activity sets no layout, so it closes as soon as the response is handled.
        finish();
    }
}
