/*
 * Serves as both wrapper and item: ResponseData holds more SearchWordInfo keyword entries.
 */
package com.drasato.pocket.model;

import java.util.List;

public class SearchWordInfo {
	public int SortIndex;
	public String Keyword;
	public int Status;
	public String Error;
	public List<SearchWordInfo> ResponseData;
}
