/*
 * Holds a student's phone, name, gender, school codes and registered classes; SchoolStudentCode is
 * an inner class, so each instance needs an enclosing result object.
 */
package com.drasato.pocket.model;

import java.util.List;

public class StuClassInfoResult {

	public int status;
	public String msg;
	public String mobilePhone;//学生手机号
    public String studentName;//学生姓名
	public int gender;//学生性别
	public List<SchoolStudentCode> schoolStudentCodes;//学校编码及学生编码信息
	public List<BmClass> bmClasses;//学生已报班课信息

	public class SchoolStudentCode{
		public String schoolId;//学校编码
		public String schoolName;//学校名称
		public List<String> studentCodes;//学校编码下学生编码信息(一个学校一个手机号可能对应多个学号)
	}


}
