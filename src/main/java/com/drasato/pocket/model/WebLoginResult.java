/*
 * Integer status, message and a string payload, unlike RegisterCodeDto's string status.
 */
package com.drasato.pocket.model;

public class WebLoginResult {
	public int Status; // 0表示成功,1表示失败,2表示其他。
	public String Message; // 错误信息
	public String Data; // 登录后的数据
}
