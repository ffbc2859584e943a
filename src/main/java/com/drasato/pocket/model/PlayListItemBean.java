/*
 * Describes one course in a play list, with live and scheduled times, teacher, category, view and
 * appointment counts and Gensee identifiers; being Serializable, it can be put into an Intent or
 * Bundle as a single object.
 */
package com.drasato.pocket.model;

import java.io.Serializable;

public class PlayListItemBean implements Serializable {
	public String courseId;
	public String courseNum;
	public String courseStatus;
	public String liveStartTime;
	public String liveEndTime;
	public String liveTime;
	public String endTime;
	public String startTime;
	public int currTime;
	public String subtitle;
	public String courseName;
	public String catagoryId;
	public String teacherIcon;
	public int isAppoint; // 是否已预约过 1表示已预约过，0表示未预约
	public int hasGenseeWareUrl; // 1表示有课件，0表示没有
	public String viewNum;
	public String studentClientToken;
	public String genseeNum;
	public String genseeVideoNum;
	public String genseeVideoToken;
	public String teacherName;
	public String teacherId;
	public int appointNum;
	public String catagoryName;
	public String genseeId;
	public String courseImage;
}
