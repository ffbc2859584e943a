/*
 * Pairs an info string and status code with a list of category items.
 */
package com.drasato.pocket.model;

import java.util.List;

public class PlayCatagoryList {

	public String info;

	public int status;

	public List<CatagoryListItem> result;
}
