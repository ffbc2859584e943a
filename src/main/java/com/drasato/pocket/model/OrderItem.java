/*
 * Holds one registered class entry: code, name, date range, registration status, price, fee and
 * its teachers.
 */
package com.drasato.pocket.model;

import java.util.List;

public class OrderItem {

	public String classCode;
	public String className;
	public String classStartDate;
	public String classEndDate;
	public int registStatus;
	public String registStatusName;
	public String price;
	public String fee;
	public String code;
	public List<Teacher> teachers;

}
