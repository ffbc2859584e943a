/*
 * Query for one timetable page; toString prints every field and quotes the string ones.
 */
package com.drasato.pocket.model;

public class CourseTableRequest {

	/**
	 * classCode : C1610300800000000015
	 * classMonth : 20161201
	 * classDate : 20161130
	 * schoolNo : 2
	 * pageIndex : 1
	 * pageSize : 10000
	 */

	public String classCode;
	/**
	 * classMonth and classDate are plain strings, and no format is checked here.
	 */
	public String classMonth;
	public String classDate;
	public String studentCode;
	/**
	 * schoolNo, pageIndex and pageSize are ints, so values that are never set read as 0 rather
	 * than null.
	 */
	public int schoolNo;
	public String teacherEmail;
	public int pageIndex;
	public int pageSize;

	@Override
	public String toString() {
		return "CourseTableRequest{" +
				"classCode='" + classCode + '\'' +
				", classMonth='" + classMonth + '\'' +
				", classDate='" + classDate + '\'' +
				", studentCode='" + studentCode + '\'' +
				", schoolNo=" + schoolNo +
				", teacherEmail='" + teacherEmail + '\'' +
				", pageIndex=" + pageIndex +
				", pageSize=" + pageSize +
				'}';
	}
}
