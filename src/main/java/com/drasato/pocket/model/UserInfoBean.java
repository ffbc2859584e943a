/*
 * School id, user code and school name; the one-argument constructor sets only userCode.
 */
package com.drasato.pocket.model;

public class UserInfoBean {
	public String schoolId;
	public String userCode;
	public String schoolName;

	public UserInfoBean() {

	}

	public UserInfoBean(String userCode) {
		this.userCode = userCode;
	}
}
