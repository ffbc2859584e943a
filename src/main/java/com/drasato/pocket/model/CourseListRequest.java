/*
 * Paged, location-based course query; the coordinates are strings, while page number and page size
 * are ints that default to 0.
 */
package com.drasato.pocket.model;

public class CourseListRequest {
	public String cityId;
	/**
	 * 1 不收费妙招  2 收费妙招
	 */
	public String typeId;
	public String longitude;
	public String latitude;
	public String address;
	public int currentPage;
	public int             pageSize;

}
