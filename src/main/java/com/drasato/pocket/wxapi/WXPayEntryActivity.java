/*
 * Receives WeChat's pay callback and turns it into a pay result screen. onCreate hands the intent
 * to the SDK, which calls onResp. A pay-type response opens the result page with 1 for success and
 * 0 otherwise, and the activity then finishes.
 */
package com.drasato.pocket.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.drasato.pocket.utils.IntentTool;
import com.drasato.xdfpaysdk.Contants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页：收到支付结果后打开支付结果页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same Contants.APP_ID that WeixinpayEabc sends the pay request with.
        WXAPIFactory.createWXAPI(this, Contants.APP_ID).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK counts as success; cancel, failure and every other code give 0.
            IntentTool.startActivityPayResult(this, resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0);
        }
        finish();
    }
}
