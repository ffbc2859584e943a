/*
 * Serializable holder of a course timetable response: a status code, a message, a record count and
 * a list of CourseData rows, each with its own list of StudentInfo entries. Each of the three
 * classes overrides toString to print all its fields for logging, and nested lists print through
 * their element types' toString.
 */
package com.drasato.pocket.model;

import java.io.Serializable;
import java.util.List;

public class CourseTableInfo implements Serializable{
	public List<CourseData> data;
	/**
	 * dataCount is a separate int; nothing here keeps it equal to data.size().
	 */
	public int dataCount;
	public String msg;
	public int status;

	/**
	 * Quotes msg but not status or dataCount; a null data list prints as "data=null".
	 */
	@Override
	public String toString() {
		return "CourseTableInfo{" +
				"data=" + data +
				", dataCount=" + dataCount +
				", msg='" + msg + '\'' +
				", status=" + status +
				'}';
	}


	/**
	 * As a non-static inner class, each CourseData keeps a hidden reference to its enclosing
	 * CourseTableInfo and can only be created from one; serializing a row also writes that
	 * enclosing object.
	 */
	public class CourseData implements Serializable{

		public String areaLatitude;
		public String areaLongitude;
		public String areaName;
		/**
		 * areaNo : 2
		 * beginDate : 2017-03-06
		 * city :
		 * classCode : C1701600GC000000023
		 * classDate : 23:00
		 * className : 高二尖子生X01
		 * courseCode : 86508c6c5b6846e39392386142a39c3b
		 * courseLessonCount : 3
		 * courseLessonNo : 3759bf5b8d6a41fc92eb65ab3290db15
		 * courseName : 高二教材精讲X01
		 * endDate : 2017-04-07
		 * lateTime : null
		 * lessonCount : 1
		 * lessonNo : 08bc324dd3e4417aa7dcff863f859f46
		 * lessonStudents : []
		 * nextAreaLatitude : null
		 * nextAreaLongitude : null
		 * pushTeacherUp : null
		 * roomCount : 11
		 * roomName : 213教室
		 * schoolNo : 2
		 * sectBegin : 17:00
		 * sectEnd : 21:00
		 * trafficTime : null
		 */
		public String areaNo;
		/**
		 * Dates, times, counts and coordinates are all kept as strings, so any arithmetic or
		 * comparison on them needs parsing first.
		 */
		public String beginDate;
		public String city;
		public String classCode;
		public String classDate;
		public String className;
		public String courseCode;
		public String courseLessonCount;
		public String courseLessonNo;
		public String courseName;
		public String endDate;
		public String lateTime;
		public String lessonCount;
		public String lessonNo; // 上课id
		public String lessonTeacher;
		public String nextAreaLatitude;
		public String nextAreaLongitude;
		public String pushTeacherUp;
		public String roomCount;
		public String roomName;
		public String schoolNo;
		public String sectBegin;
		public String sectEnd;
		public String trafficTime;

		/**
		 * courseDate and courseNum sit apart from the other fields, and toString prints them
		 * first.
		 */
		public String courseDate; // 日期
		public String courseNum; // 节次
		public List<StudentInfo> lessonStudents;

		/**
		 * Prints lessonStudents through each StudentInfo's toString, so a row with two students
		 * shows both entries inside brackets.
		 */
		@Override
		public String toString() {
			return "CourseData{" +
					"courseDate='" + courseDate + '\'' +
					", courseNum='" + courseNum + '\'' +
					", areaLatitude='" + areaLatitude + '\'' +
					", areaLongitude='" + areaLongitude + '\'' +
					", areaName='" + areaName + '\'' +
					", areaNo='" + areaNo + '\'' +
					", beginDate='" + beginDate + '\'' +
					", city='" + city + '\'' +
					", classCode='" + classCode + '\'' +
					", classDate='" + classDate + '\'' +
					", className='" + className + '\'' +
					", courseCode='" + courseCode + '\'' +
					", courseLessonCount='" + courseLessonCount + '\'' +
					", courseLessonNo='" + courseLessonNo + '\'' +
					", courseName='" + courseName + '\'' +
					", endDate='" + endDate + '\'' +
					", lateTime='" + lateTime + '\'' +
					", lessonCount='" + lessonCount + '\'' +
					", lessonNo='" + lessonNo + '\'' +
					", lessonStudents=" + lessonStudents +
					", lessonTeacher='" + lessonTeacher + '\'' +
					", nextAreaLatitude='" + nextAreaLatitude + '\'' +
					", nextAreaLongitude='" + nextAreaLongitude + '\'' +
					", pushTeacherUp='" + pushTeacherUp + '\'' +
					", roomCount='" + roomCount + '\'' +
					", roomName='" + roomName + '\'' +
					", schoolNo='" + schoolNo + '\'' +
					", sectBegin='" + sectBegin + '\'' +
					", sectEnd='" + sectEnd + '\'' +
					", trafficTime='" + trafficTime + '\'' +
					'}';
		}
	}

	/**
	 * Also an inner class, so it carries a reference to a CourseTableInfo, not to the CourseData
	 * that lists it.
	 */
	public class StudentInfo implements Serializable{
		public String studentCode;
		public String studentName;

		@Override
		public String toString() {
			return "StudentInfo{" +
					"studentCode='" + studentCode + '\'' +
					", studentName='" + studentName + '\'' +
					'}';
		}
	}
}
