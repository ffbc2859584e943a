/*
 * WeChat user profile: ids, nickname, sex, location and avatar URL, all strings.
 */
package com.drasato.pocket.model;

public class WeiXinUserInfoModel {

	public String openid;
	public String unionid;
	public String nickname;
	public String sex;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
}
