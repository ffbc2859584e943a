/*
 * Response wrapper: status, error text and the list of city entries.
 */
package com.drasato.pocket.model;

import java.util.List;

public class SearchClassCityResult {
	public int Status;
	public String Error;
	public List<SearchClassCityInfo> ResponseData;
}
