/*
 * After the shared base step, starts the payCls activity for a result. It passes spId,
 * sysProvider, serverMode and the pay-info token, the token under the key "tn".
 */
package com.drasato.xdfpaysdk.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.drasato.xdfpaysdk.util.Logs;

import java.util.Map;

/**
 * 银联支付实现.
 */
public class UnionpayEabc extends XdfPayEabc {

	/** 银联插件请求码. */
	private static final int UNIONPAY_REQUEST_CODE = 10;

	/**
	 * 银联环境付款, 结果由页面的onActivityResult读取.
	 */
	@Override
	public void toPay(String token , Handler mHandler, final Activity activity , String appPkg , XdfPayEabc abc , Class<?> payCls , String spId , String sysProvider , String serverMode , final String payInfoToken , Map<String,Object> mapWX) {
		super.toPay(token ,  mHandler, activity , appPkg , abc , payCls , spId , sysProvider , serverMode , payInfoToken , mapWX);
		Logs.i("UnionpayEabc toPay");

		Intent intent = new Intent(activity, payCls);
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		intent.putExtra("tn", payInfoToken);
		intent.putExtra("serverMode", serverMode);
		// The calling activity must check for request code 10 to tell this result apart.
		activity.startActivityForResult(intent, UNIONPAY_REQUEST_CODE);
	}

}
