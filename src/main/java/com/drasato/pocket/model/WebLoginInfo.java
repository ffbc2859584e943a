/*
 * Login session data: token and expiry, identity, nickname, contact fields, and a user code list
 * that starts empty rather than null.
 */
package com.drasato.pocket.model;

import java.util.ArrayList;
import java.util.List;

public class WebLoginInfo {

	public String access_token;
	public long expires_in;
	public String access_tokenExpireTime;
	public String identity;
	public String nickName;
	public String userId;
	public String email;
	public String mobile;
	public List<UserInfoBean> userCodeList = new ArrayList<UserInfoBean>();
}
