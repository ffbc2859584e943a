package com.drasato.pocket.model;

/**
 * 约课返回的bean
 */
public class AppointBean {

	/**
	 * status : 0 result : already info : 已预约本课程 或者 预约成功
	 */

	public int status;
	/**
	 * Holds values such as "already"; an already-booked course is reported here rather than as a
	 * failure status.
	 */
	public String result;
	public String info;

}
