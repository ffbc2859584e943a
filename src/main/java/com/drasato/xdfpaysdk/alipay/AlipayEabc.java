/*
 * Starts Alipay payments with the Alipay SDK's PayTask. PayTask.pay blocks until the user
 * finishes, so each payment runs on a new background thread. toPay is the path reached from
 * XdfPayEabc once the server returns the order token. It first lets the base class close the
 * progress dialog. It then pays with that token and posts the raw result string to the caller's
 * Handler with what = 1.
 */
package com.drasato.xdfpaysdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.drasato.xdfpaysdk.util.Logs;

import java.util.Map;

/**
 * 阿里支付实现.
 */
public class AlipayEabc extends XdfPayEabc {

	/**
	 * Equal to XdfPayEabc.SDK_PAY_FLAG, so a Handler can test either constant for the Alipay
	 * result message.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	public void toAlipay(String token , String orderId , String bankId , Handler mHandler , Activity activity , String appPkg , String appName){
		Logs.i("toAlipay.");
		final String payInfo = getPayInfo(token , orderId , bankId);
		Runnable payRunnable = new Runnable() {
			public void run() {
				// 构造PayTask 对象.
				PayTask alipay = new PayTask(activity);
				// 调用支付接口, 获取支付结果.
				String result = alipay.pay(payInfo);
				// The result string is sent without parsing; reading the status in it is left to
				// whoever handles the message.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 异步调用.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	public void toAlipayHtml(String token , String orderId , String bankId , Handler mHandler , Activity activity , String appPkg , String appName) {
		Logs.i("toAlipayHtml.");
		final String payInfo = getPayInfo(token , orderId , bankId);
		Runnable payRunnable = new Runnable() {
			public void run() {
				// 构造PayTask 对象.
				PayTask alipay = new PayTask(activity);
				// 调用支付接口, 结果不回传.
				alipay.pay(payInfo);
			}
		};
		// 异步调用.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 固定的支付信息串, 参数未使用.
	 */
	private String getPayInfo(String token , String orderId , String bankId){
		return "partner=\"PARTNER_ID_PLACEHOLDER\"&seller=\"seller@shop.example\"&out_trade_no=\"201511191752456303-P3899869\"&subject=\"BJ.shop.example\"&body=\"DemoClass\"&total_fee=\"380.00\"&notify_url=\"http://pay.shop.example/AlipayApp/Notify\"&sign=\"SIGN_PLACEHOLDER\"&sign_type=\"RSA\"";
	}

	/**
	 * 获取sdk的版本信息.
	 */
	public String getSDKVersion(Activity activity){
		// A PayTask is built only to read the version of the bundled Alipay SDK; no payment
		// starts.
		PayTask payTask = new PayTask(activity);
		return payTask.getVersion();
	}
	
	/**
	 * 获取本地项目sdk版本.
	 */
	public String getXDFSDKVersion(Activity activity){
		// JaJsOperate.getXDFSDKVersion returns the same literal to JavaScript, so the two change
		// together.
		return "1.2.1";
	}
	
	/**
	 * 支付宝环境付款.
	 */
	@Override
	public void toPay(String token , Handler mHandler, final Activity activity , String appPkg , XdfPayEabc abc , Class<?> payCls , String spId , String sysProvider , String serverMode , final String payInfoToken , Map<String,Object> mapWX) {
		// Sends DIALOG_DISMISS when a Handler is given, so the loading dialog shown by
		// JaJsOperate.goPay closes before the Alipay screen opens.
		super.toPay(token ,  mHandler, activity , appPkg , abc , payCls , spId , sysProvider , serverMode , payInfoToken , mapWX);
		Logs.i("AlipayEabc toPay");
		
		Runnable payRunnable = new Runnable() {
			public void run() {
				// 构造PayTask 对象.
				PayTask alipay = new PayTask(activity);
				// 调用支付接口, 获取支付结果.
				String result = alipay.pay(payInfoToken);
				
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 异步调用.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
}
