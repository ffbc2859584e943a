/*
 * Category tree node: childrenList holds nodes of the same type, and isLeafNode is an int flag.
 */
package com.drasato.pocket.model;

import java.util.List;

public class CatagoryListItem {

	public String catagoryName;
	public String catagoryId;
	public int isLeafNode;
	public String pId;
	public String depth;
	public List<CatagoryListItem> childrenList;
}
