/*
 * Response wrapper: status, error text and the top-level category nodes in ResponseData.
 */
package com.drasato.pocket.model;

import java.util.List;

public class SearchClassCategoryResult {
	public int Status;
	public String Error;
	public List<SearchClassCategoryInfo> ResponseData;
}
