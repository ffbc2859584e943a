/*
 * Sends a WeChat pay request. After the base step it builds the SDK API with Contants.APP_ID and
 * reports through the handler if WeChat is not installed. Otherwise it registers the app and sends
 * a PayReq filled from mapWX. Contants.APP_ID must be set before toPay.
 */
package com.drasato.xdfpaysdk.alipay;

import android.app.Activity;
import android.os.Handler;

import com.drasato.xdfpaysdk.Contants;
import com.drasato.xdfpaysdk.util.Logs;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付实现.
 */
public class WeixinpayEabc extends XdfPayEabc {

	/**
	 * 微信环境付款, 结果由WXPayEntryActivity接收.
	 */
	@Override
	public void toPay(String token , Handler mHandler, final Activity activity , String appPkg , XdfPayEabc abc , Class<?> payCls , String spId , String sysProvider , String serverMode , final String payInfoToken , Map<String,Object> mapWX) {
		super.toPay(token ,  mHandler, activity , appPkg , abc , payCls , spId , sysProvider , serverMode , payInfoToken , mapWX);
		Logs.i("WeixinpayEabc toPay");

		IWXAPI api = WXAPIFactory.createWXAPI(activity, Contants.APP_ID);
		// 未安装微信.
		if (!api.isWXAppInstalled()) {
			// No request is sent in this case; the caller learns of it only from the handler
			// message.
			mHandler.sendEmptyMessage(SDK_XDF_PAY_WEIXIN_NOT_INSTALL);
			return;
		}
		api.registerApp(Contants.APP_ID);

		PayReq req = new PayReq();
		// Each field is read by its lowercase key and cast to String; a missing key leaves the
		// field null, and a non-String value throws ClassCastException.
		req.appId = (String) mapWX.get("appid");
		req.partnerId = (String) mapWX.get("partnerid");
		req.prepayId = (String) mapWX.get("prepayid");
		req.nonceStr = (String) mapWX.get("noncestr");
		req.timeStamp = (String) mapWX.get("timestamp");
		req.packageValue = (String) mapWX.get("package");
		req.sign = (String) mapWX.get("sign");
		req.extData = (String) mapWX.get("extdata");
		api.sendReq(req);
	}

}
