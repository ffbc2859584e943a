/*
 * Fetches an order's payment parameters from the server and hands them to the payment subclass
 * chosen for the bank id. toXdfPay starts a GetPayInfoServices request. Its responder stores the
 * returned token, and for most apps the platform id, in instance fields, checks them per bank,
 * builds a WeChat parameter map when needed, and calls toPay on the passed instance, whose
 * override starts the actual payment. Failures reach the caller only as Handler messages with the
 * what codes declared here, carrying the server's msg.
 */
package com.drasato.xdfpaysdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.drasato.xdfpaysdk.Contants;
import com.drasato.xdfpaysdk.services.BaseDataService;
import com.drasato.xdfpaysdk.services.GetPayInfoServices;
import com.drasato.xdfpaysdk.util.Logs;
import com.drasato.xdfpaysdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付基类.
 */
public class XdfPayEabc {

	/**
	 * The int constants are Message.what values sent to the caller's Handler; the bank id strings
	 * are compared with the bankId passed to toXdfPay.
	 */
	public static final int SDK_CHECK_FLAG = 2;
	public static final int SDK_PAY_FLAG = 1;
	/** 支付失败. */
	public static final int SDK_XDF_PAY_FLAG_FAIL = 3;
	/** 支付令牌为空. */
	public static final int SDK_XDF_PAY_TOKEN_IS_NULL = 4;
	/** 支付信息问题. */
	public static final int SDK_XDF_PAY_INFO_IS_NULL = 5;
	/** 弹出支付对话框. */
	public static final int DIALOG_SHOW = 666;
	/** 支付对话框消失. */
	public static final int DIALOG_DISMISS = 667;
	/**
	 * 银联ID.
	 */
	public static final String BANK_ID_UNIONPAY = "20";
	/**
	 * 微信ID.
	 */
	public static final String BANK_ID_WEIXINPAY = "17";
	/**
	 * 支付宝ID.
	 */
	public static final String BANK_ID_ALIPAY = "13";
	
	/** 未安装微信. */
	public static final int SDK_XDF_PAY_WEIXIN_NOT_INSTALL = 701;
	
	/**
	 * Both are overwritten on each server response and read when toPay is called, so requests
	 * running at once on one instance would share them.
	 */
	private String platformId = null;
	private String token = null;
	
	public void toXdfPay(String paytoken , String payOrderId , String bankId , final Handler mHandler , final Activity activity , String appPkg , XdfPayEabc abc , Class<?> payCls , String spId , String sysProvider , String serverMode , Object... obj) throws Exception{
		// The extra obj arguments are not forwarded.
		getPayInfo(paytoken , payOrderId , bankId , mHandler , activity , appPkg , abc , payCls , spId , sysProvider , serverMode);
	}
	
	public void toPay(String token , final Handler mHandler , final Activity activity , String appPkg , XdfPayEabc abc , Class<?> payCls , String spId , String sysProvider , String serverMode , final String payInfoToken , Map<String,Object> mapWX){
		// Subclasses call this first and then start their own SDK payment; on a plain XdfPayEabc
		// nothing more happens.
		if(mHandler!=null){mHandler.sendEmptyMessage(DIALOG_DISMISS);}
	}
	
	/**
	 * 从服务器获取支付信息.
	 */
	private void getPayInfo(String accessToken , String payOrderId , String bankId , final Handler mHandler , final Activity activity , String appPkg , final XdfPayEabc abc , Class<?> payCls , String spId , String sysProvider , String serverMode , Object... objs) throws Exception{
		Logs.i("xdfpayeabc getPayInfo.");
		
		final String url = Contants.BASEURL + Contants.getPayInfo;
		String action = Contants.getPayInfo;
		Map<String, Object> mapParam = new HashMap<String, Object>();
		
		mapParam.put("payOrderId", payOrderId);
		mapParam.put("bankId", bankId);
		// Credentials come from the static Contants values, not from the accessToken argument,
		// which is only passed on to toPay; keys whose value is null are left out of the request.
		if(Contants.accessToken != null){ mapParam.put("accessToken", Contants.accessToken); }
		if(Contants.appId != null){ mapParam.put("appId", Contants.appId); }
		
		Logs.i(">requestURL:" + url + "@"	+ mapParam);
		GetPayInfoServices getPayInfoServices = new GetPayInfoServices(
				new BaseDataService.DataServiceResponder() {
					@Override
					public void onLoading() {
						Logs.i("支付");
					}

					@Override
					public void onResult(BaseDataService.DataServiceResult result) {
						Logs.i(">result.result:" + result.result);
						
						try {
							// Any code other than success, or a null result, ends as
							// SDK_XDF_PAY_INFO_IS_NULL with the server message.
							if (result.resultCode.equals(Contants.ResponseStatus.S_CODE_SUCCESS.code)) {
								if(result.result != null){
									Map<String,Object> mapWX = new HashMap<String,Object>();
									
									// For the "zsxdf" app the result itself, turned into a string,
									// is the token; otherwise the result is read as a map with
									// "Token" and "PlatformId" entries.
									if (Contants.appWho.equals("zsxdf")) {
										token = "" + result.result;
										Logs.i(">token:" + token);
									} else {
										@SuppressWarnings("unchecked")
										Map<String, String> data = (Map<String, String>) result.result;
										platformId = data.get("PlatformId");
										token = data.get("Token");
										Logs.i(">platformId:" + platformId	+ " , token:" + token);
									}
									
									// Alipay and UnionPay need a non-empty token and stop here
									// with SDK_XDF_PAY_TOKEN_IS_NULL; WeChat is checked through
									// its JSON fields instead.
									if ( (bankId.equals(BANK_ID_ALIPAY) || bankId.equals(BANK_ID_UNIONPAY)) && StringUtil.isNullOrEmpty(token) ) {
										Logs.i("pay token not null.");
										payResultNotif(mHandler , SDK_XDF_PAY_TOKEN_IS_NULL , result.msg);
										return;
									}else if (bankId.equals(BANK_ID_WEIXINPAY)) {	// 微信计费.
										// The result's string form is parsed as JSON. A missing
										// "Token" object or any missing key among appid, noncestr,
										// package, partnerid, prepayid, sign and timestamp throws
										// JSONException.
										JSONObject account = new JSONObject("" + result.result);
										if(account.has("PayOrderId")) {
											mapWX.put("PayOrderId", account.getString("PayOrderId"));
										}
										if(account.has("PlatformId")) {
											mapWX.put("PlatformId", account.getString("PlatformId"));
										}
										// This local hides the token field only inside this block;
										// the toPay calls below still pass the field.
										JSONObject token = account.getJSONObject("Token");
										// Also stored in the static Contants.APP_ID, where the
										// WeChat app id stays readable after this callback
										// returns.
										Contants.APP_ID = token.getString("appid");
										mapWX.put("appid", token.getString("appid"));
										mapWX.put("noncestr", token.getString("noncestr"));
										mapWX.put("package", token.getString("package"));
										mapWX.put("partnerid", token.getString("partnerid"));
										mapWX.put("prepayid", token.getString("prepayid"));
										mapWX.put("sign", token.getString("sign"));
										mapWX.put("timestamp", token.getString("timestamp"));
										if(token.has("extdata")) {
											mapWX.put("extdata", token.getString("extdata"));
										}else {
											// Without extdata, a note ending in the current time
											// in milliseconds is sent instead.
											mapWX.put("extdata", "xdfpay data." + "MS " + System.currentTimeMillis());//备注信息
										}
									}
									
									// Every branch makes the same call; which payment runs depends
									// on the runtime class of abc, chosen earlier by bank id.
									if (bankId.equals(BANK_ID_ALIPAY)) {
										abc.toPay(accessToken, mHandler, activity , appPkg , abc , payCls , spId , sysProvider , serverMode , token , mapWX);
									} else if (bankId.equals(BANK_ID_UNIONPAY)) {
										abc.toPay(accessToken, mHandler, activity , appPkg , abc , payCls , spId , sysProvider , serverMode , token , mapWX);
									} else if (bankId.equals(BANK_ID_WEIXINPAY)) {
										abc.toPay(accessToken, mHandler, activity , appPkg , abc , payCls , spId , sysProvider , serverMode , token , mapWX);
									} else {
										abc.toPay(accessToken, mHandler, activity , appPkg , abc , payCls , spId , sysProvider , serverMode , token , mapWX);
									}
								}else {
									Logs.i("未获得支付信息.");
									payResultNotif(mHandler , SDK_XDF_PAY_INFO_IS_NULL , result.msg);
								}
							} else {
								Logs.i("未获得支付信息.数据");
								payResultNotif(mHandler , SDK_XDF_PAY_INFO_IS_NULL , result.msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Logs.i("支付订单异常.1");
							payResultNotif(mHandler , SDK_XDF_PAY_INFO_IS_NULL , result.msg);
						} catch(Exception e){
							e.printStackTrace();
							Logs.i("支付订单异常.2");
							payResultNotif(mHandler , SDK_XDF_PAY_INFO_IS_NULL , result.msg);
						}
					}
				},
				url , action , mapParam , "post");
		getPayInfoServices.execute();
	}
	
	/**
	 * Without a Handler, results are silently dropped.
	 */
	private void payResultNotif(Handler mHandler , int what , Object obj){
		if(mHandler!=null){
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 在消息后附加区域标记.
	 */
	@SuppressWarnings("unused")
	private String objMsg(Object obj) {
		return "" + obj + "#$#Future Area#$#";
	}

}
