/*
 * Holds a third-party login's type, id, user name and photo.
 */
package com.drasato.pocket.model;

public class ThirdLoginParams {
	/** 第三方类型 */
	public int type;
	/** 第三方id */
	public String tpid;
	/** 第三方登录,用户名 */
	public String userName;
	/** 第三方登录,用户头像 */
	public String userPhoto;
}
