/*
 * WeChat token reply fields; expires_in is kept as a String here.
 */
package com.drasato.pocket.model;

public class WeiXinInfoModel {
	public String access_token;
	public String expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;
}
