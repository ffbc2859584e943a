/*
 * Models a class search response: the class list plus filter lists for properties, categories,
 * business districts, areas, weekdays, teaching modes and capacity. The nested types are inner,
 * not static, classes, so each instance belongs to an enclosing SearchResultModel. Property and
 * category filters nest lists of their own type, and district filters hold area lists.
 */
package com.drasato.pocket.model;

import java.util.List;

/**
 * 搜索班课返回结果
 * 
 */
public class SearchResultModel {
	public String Error;
	public int Status;
	/**
	 * Nests the same type, so one object can hold the outer status and another the actual lists.
	 */
	public SearchResultModel ResponseData;
	/**
	 * ClassModel serves both as a class entry here and as the option type of the time, mode and
	 * capacity filter lists, and also for TeacherList.
	 */
	public List<ClassModel> ClassList;
	public boolean result;
	/** * 属性过滤条件 */
	public List<PropertyFilterModel> PropertyFilterList;
	/** * 分类过滤条件 */
	public List<CategoryFilterModel> CategoryFilterList;
	/** * 商圈过滤条件 */
	public List<BusinesDistrictFilterModel> BusinessDistrictFilterList;
	/** * 地区过滤条件 */
	public List<AreaFilterModel> AreaFilterList;
	/** 课程时间过滤条件 周一到周日 */
	public List<ClassModel> ClassTimeFilterList;
	/** 上课模式过滤条件 面授、同步、OCR */
	public List<ClassModel> ClassModeFilterList;
	/** 班课容量、支持分期过滤条件 */
	public List<ClassModel> ClassCapacityFilterList;

	/**
	 * 属性过滤模型 学科（语文、数学）、年级、类别
	 */
	public class PropertyFilterModel {
		public String PropertyCode;
		public String PropertyName;
		public String ValueCode;
		public String ValueName;
		public int PropertySortIndex;
		public int ValueSortIndex;
		/** 选择项 */
		public int selectCode;
		/** 子分类过滤条件 */
		public List<PropertyFilterModel> PropertyFilterList;

	}

	/** 分类过滤条件 */
	public class CategoryFilterModel {
		public String FirstCode;
		public String FirstName;
		public String SecondCode;
		public String SecondName;
		public boolean IsEnd;
		/** 该班课类型下的班课数量 */
		public int CourseCount;
		/** 子分类过滤条件 */
		public List<CategoryFilterModel> CategoryFilterList;
		/** 表示该分类是否被选择 */
		public boolean IsSelected;
	}

	/** 商圈过滤条件 */
	public class BusinesDistrictFilterModel {
		public String Code;
		public String Name;
		/** 地区列表 */
		public List<AreaFilterModel> AreaFilterList;
	}

	/** 地区过滤条件 */
	public class AreaFilterModel {
		public String Code;
		public String Name;
		/** 该地区所属商圈 */
		public String BusinesDistrictCode;
	}

	/** 过滤条件项及班课列表对象 */
	public class ClassModel {
		/** 班课编号 */
		public String Code;
		/** 班课名称 */
		public String Name;
		/** 是否选中 */
		public boolean isSelected;
		/** 班课ID */
		public String id;
		/** 班课图标 */
		public String NewLogoUrl;
		/** 目标页URL */
		public String targetUrl;
		/** 课次数量 */
		public int LessonTimes;
		/** 上课地点 */
		public String LearnPlace;
		/** 教师姓名 */
		public String teacherName;
		/** 教师图像 */
		public String teacherIcon;
		/** 城市 */
		public String cityId;
		/** 起始时间 */
		public String StartDate;
		/** 结束时间 */
		public String EndDate;
		/** 班课创建时间 */
		public String createTime;
		/** 教师列表对象 */
		public List<ClassModel> TeacherList;
		/** 班课价格 */
		public double Price;
	}
}
