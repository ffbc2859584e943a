/*
 * Serializable wrapper around a single student code string.
 */
package com.drasato.pocket.model;

import java.io.Serializable;

public class StudentCode implements Serializable{
	
	public String  studentCode;// 学生编码

}
