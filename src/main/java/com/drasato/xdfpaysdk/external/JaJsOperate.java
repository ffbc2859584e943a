/*
 * Bridge object exposed to a WebView's JavaScript so a web page can start a native payment. goPay
 * throttles repeated calls and shows the loading dialog through the Handler set by setMhandler. It
 * asks XdfPayFactory for the XdfPayEabc subclass matching the bank id and runs its toXdfPay. Later
 * status arrives as Handler messages. setPayForUnions supplies the activity class and provider ids
 * that goPay passes on to toXdfPay.
 */
package com.drasato.xdfpaysdk.external;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drasato.xdfpaysdk.alipay.XdfPayEabc;
import com.drasato.xdfpaysdk.alipay.XdfPayFactory;
import com.drasato.xdfpaysdk.util.Logs;

public class JaJsOperate {
	
	private Context context;
	private WebView webview;
	/**
	 * Time in ms of the last accepted goPay call; it starts at 0, so the first call passes.
	 */
	private long lastTime = 0; // toPay不能快速连续点击.
	private Class<?> payActivity = null;
	
	private String serverMode;
	
	/**
	 * Static, so the latest order id is shared by every instance.
	 */
	public static String orderIdExternal = "orderId";
	private String spId = null;
	private String sysProvider = null;
	
	private Handler mHandler = null;
	
	public JaJsOperate(Context context, WebView mwebView , Class<?> payActivity , String serverMode){
		this.context = context;
		this.webview = mwebView;
		this.payActivity = payActivity;
		this.serverMode = serverMode;
	}
	
	@Override
	public String toString(){
		// Mode "00" hides the ids.
		if(!serverMode.equals("00")){
			return "spId:" + spId  + " , sysProvider:" + sysProvider  + " , serverMode:" + serverMode;
		}else{
			return "you are too funny.";
		}
	}
	
	public void setPayForUnions(Class<?> payActivity , String spId , String sysProvider , String serverMode){
		this.payActivity = payActivity;
		this.spId = spId;
		this.sysProvider = sysProvider;
		this.serverMode = serverMode;
	}
	
	/**
	 * 提供给js的SDK版本.
	 * 
	 * @return 版本号.
	 */
	@JavascriptInterface
	public String getXDFSDKVersion() {
		return "1.2.1";
	}
	
	@JavascriptInterface
	public void goPay(String paytoken , String payOrderId , final String bankId) {
		Logs.i("bank:" + bankId + ",orderId:" + orderIdExternal);
		orderIdExternal = payOrderId;
		// A call within 10 seconds of the last accepted one does nothing, not even a failure
		// message.
		if (isFastOperate()) {
		} else {
			if(mHandler!=null){
				mHandler.sendEmptyMessage(XdfPayEabc.DIALOG_SHOW);
			}
			
			XdfPayEabc abc = null;
			abc = XdfPayFactory.getXdfPayFactory().createXdfPay(bankId);
			
			String appPkg = "";
			
			try {
				if(abc!=null){
					// context is cast to Activity here, so the bridge must be built with an
					// Activity.
					abc.toXdfPay(paytoken, payOrderId, bankId , mHandler , (Activity) context , appPkg,  abc , payActivity , spId , sysProvider , serverMode);
				}else{
					payFailNotif("该支付方式不存在，请重新下单.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				payFailNotif("该支付出现异常，请重新支付.");
			}
		}
	}
	
	private void payFailNotif(String msg){
		if (mHandler != null) {
			Message msgNotify = mHandler.obtainMessage();
			msgNotify.what = XdfPayEabc.SDK_XDF_PAY_FLAG_FAIL;
			msgNotify.obj = msg;
			msgNotify.sendToTarget();
		}
	}
	
	private boolean isFastOperate(){
		long nowTime = System.currentTimeMillis();
		long interval = nowTime - lastTime;
		boolean isFast = false;
		// Example: after a call accepted at t = 0, a call at 9999 ms is dropped and leaves
		// lastTime unchanged, so a call at 10000 ms is accepted.
		if (interval < 10000) {
			Logs.i("interval is ? " + interval);
			isFast = true;
		} else {
			Logs.i("normal execution.");
			lastTime = nowTime;
			isFast = false;
		}
		return isFast;
	}
	
	public String getWhoAreApp(){
		return "xdfpay";
	}
	
	public void setMhandler(Handler mHandler){
		this.mHandler = mHandler;
	}
	
	private void invokeH5js(String sCode){
		if(sCode.equals("9000")){sCode="9999";}// 成功码改为9999后交给h5.
		Logs.i("sCode(alipay,):"+sCode);
		// The code is spliced unquoted into the script, so xdfPayStatus receives it as a
		// JavaScript number literal.
		webview.loadUrl("javascript:xdfPayStatus(" + sCode + ")");
	}
	
}
