/*
 * Wraps teacher lookup results: an outer result and message, then Data with its own success flag
 * and message around TeacherInfo entries, so both levels carry a status.
 */
package com.drasato.pocket.model;

import java.util.List;

public class TeacherInfoBean {
	public String message;
	public boolean result;
	public Data data;
	
	public class Data {
		public boolean isSuccess;
		public String message;
		public boolean show;
		public List<TeacherInfo> data;
	}
	public class TeacherInfo{
		public int schoolId;
		public String schoolName;
		public String teacherName;
		public String teacherCode;
		public String email;
		public String userId;
		public int valid;
	}
}
