/*
 * Groups cities under one letter; citys starts empty, so it is never null unless reassigned.
 */
package com.drasato.pocket.model;

import java.util.ArrayList;
import java.util.List;

public class SearchClassCityGroup {
	
	/**
	 * 首字母
	 */
	public String letter;
	
	public List<SearchClassCityInfo> citys = new ArrayList<SearchClassCityInfo>();
}
