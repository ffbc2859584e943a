/*
 * Carries an ArrayList of play list items with info text and status.
 */
package com.drasato.pocket.model;

import java.util.ArrayList;

public class PlayListRoot {

	public String info;

	public ArrayList<PlayListItemBean> result;

	public int status;
}
