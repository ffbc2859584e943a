/*
 * Serializable reply; Status is text here, so success is checked against the string "0", not the
 * number.
 */
package com.drasato.pocket.model;

import java.io.Serializable;

public class RegisterCodeDto implements Serializable{

	public String Status; // 0表示成功,1表示失败,2表示其他。
	public String Message; // 错误信息
	public String Data; // 学生注册码
}
