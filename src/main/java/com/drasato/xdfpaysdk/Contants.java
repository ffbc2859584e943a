/*
 * Holds the pay module's static, mutable settings and the result codes of pay-info requests.
 * Settings are filled in through the setters or by direct assignment before paying. Nothing guards
 * these fields, so every reader sees whatever was set last.
 */
package com.drasato.xdfpaysdk;

/**
 * 支付模块配置, 由宿主页面在支付前设置; 及请求结果码.
 */
public class Contants {
	/** 支付信息服务地址. */
	public static String BASEURL = "";
	/** 接在BASEURL后的接口名, 如"GetToken". */
	public static String getPayInfo = "";
	/**
	 * Null until setAccessToken or setAppId is called.
	 */
	public static String accessToken;
	public static String appId;
	/** 宿主应用标识, "zsxdf"时整个Data即支付令牌. */
	public static String appWho = "";
	/** 微信AppID, 取自最近一次微信支付信息. */
	public static String APP_ID;

	/** 请求摘要值的组成. */
	public static String ENC_UN = "xdfpay";
	public static String ENC_PW = "sdk";
	public static String ENC_KEY = "1.2.1";

	/**
	 * Sets the service address and the action together.
	 */
	public static void initUrlConfigable(String baseUrl, String action) {
		BASEURL = baseUrl;
		getPayInfo = action;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	public static void setAccessToken(String token) {
		accessToken = token;
	}

	public static void setAppWho(String who) {
		appWho = who;
	}

	public enum ResponseStatus {
		/**
		 * Success is "1"; every failure code is negative.
		 */
		S_CODE_SUCCESS("1"),
		STATUSCODE_SOCKET_TIME_OUT("-1"),
		STATUSCODE_NON_NORMAL_ERROR("-2"),
		STATUSCODE_UNKNOWN_ERROR("-3"),
		STATUSCODE_IO_EXC_ERROR("-4"),
		STATUSCODE_NO_DATA("-5"),
		STATUSCODE_LOCAL_PARSE_JSON_ERROR("-6");

		public final String code;

		ResponseStatus(String code) {
			this.code = code;
		}
	}
}
