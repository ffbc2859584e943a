package com.drasato.pocket.model;

/**
 * Capitalised field names match the response keys exactly.
 */
public class ChangePswResult {
	/**
	 * Status : 0 Message : 设置成功
	 * 设置成功，请用新密码登录。
	 */

	public int Status;
	public String Data;
	public String Message;

}
