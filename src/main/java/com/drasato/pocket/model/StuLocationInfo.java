package com.drasato.pocket.model;

/**
 * Location used to look up nearby classes; coordinates are kept as strings.
 */
public class StuLocationInfo {

	public String address; // 学生定位地址
	public String longitude; // 学生定位经度
	public String latitude; // 学生定位纬度
	public String cityName; // 查询相关班课信息时的城市名称
}
