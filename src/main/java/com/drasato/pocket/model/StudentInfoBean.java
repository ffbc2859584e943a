/*
 * Result flag and message around a Data payload of student details and a Students list; both
 * nested classes are inner, so instances need an enclosing bean.
 */
package com.drasato.pocket.model;

import java.util.List;

public class StudentInfoBean {
	public String message;
	public boolean result;
	public Data data;
	
	public class Data {
		public String studentCode;
		public String studentName;
		public String mobilePhone;
		public int isUseridBindingMe;
		public List<Students> students;
	}
	public class Students{
		public String studentCode;
		public int schoolId;
		public String schoolName;
	}
}
