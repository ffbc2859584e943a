/*
 * One category node; datas nests child nodes of the same type, so categories form a tree of any
 * depth.
 */
package com.drasato.pocket.model;

import java.util.List;

public class SearchClassCategoryInfo {
	public String Code;
	public String ParentCode;
	public String AllCode;
	public int SortIndex;
	public int Depth;
	public String Name;
	public String CategoryCode;
	public String PropertyCondition;
	public boolean IsEnd;
	public String Url;
	public List<SearchClassCategoryInfo> datas;
}
