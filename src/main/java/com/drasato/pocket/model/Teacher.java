/*
 * Names one teacher, with teacher code, email and user id.
 */
package com.drasato.pocket.model;

public class Teacher {

	public String teacherName;
	public String teacherCode;
	public String email;
	public String userId;
}
