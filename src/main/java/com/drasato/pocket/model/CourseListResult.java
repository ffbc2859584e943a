/*
 * Course list response with a result flag, a message and two lists of CourseInfo, data and
 * dataList, which are held independently of each other.
 */
package com.drasato.pocket.model;

import java.util.List;

/**
 * 获取课程列表接口的返回结果
 */
public class CourseListResult {


	public List<CourseInfo> data;
	public List<CourseInfo> dataList;
	public String          message;
	public boolean         result;
	/**
	 * Non-static inner class, so creating one needs an enclosing CourseListResult instance.
	 */
	public class CourseInfo {
		public String name;
		public String activityId;
		public String status;
		public String classArea;
		public String classDate;
		public String classMoney;
		public String fitPerson;
		public String inPersonNum;
		public String beginDate;
		public String endDate;
		public String careType;
		public String longitude;
		public String latitude;
		public String wechatImgUrl;   //微信分享图片
		/**
		 * "name":"暑假升年级协议课妙招",
		 * "activityId":60,
		 * "status":1,
		 * "classArea":"【北京大兴区】",
		 * "classDate":"2016年06月18日 周四 14:30 - 16:00",
		 * "classMoney":"¥5768",
		 * "fitPerson":"初三升高一（重百）",
		 * "inPersonNum":2,
		 * "beginDate":"2016-04-13T16:00:00",
		 * "endDate":"2016-07-31T16:00:00",
		 * "careType":1,
		 * "longitude":"116.34708",
		 * "latitude":"39.72467"
		 * 其中beginDate 和endDate 是报名的时间   nowTime 是当前的时间
		 */
		public boolean  isNewChouKe;
		/**
		 * Distance, reward count and current time are strings like the rest, so the time and
		 * distance fields need parsing before any comparison or arithmetic.
		 */
		public String distance;
		public String rewardHelperNum;    // 奖励人数
		public String nowTime;
		public String imgUrl;
	}
}
