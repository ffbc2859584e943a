/*
 * Plain request holder for booking a course, with public string fields for the course, user,
 * contact number, live time and course name.
 */
package com.drasato.pocket.model;

/**
 * 课程预约请求参数
 */
public class AppointSaveUserRequestBean {

	/**
	 * courseId : a209f7d3-6cd2-4740-9418-597f8bc0981d
	 * liveTime : 2016-06-20 22:19:08 courseName : 第一讲：直流电路
	 */

	public String courseId;
	public String userId;
	public String userName;
	public String mobile;
	public String liveTime;
	public String courseName;

}
