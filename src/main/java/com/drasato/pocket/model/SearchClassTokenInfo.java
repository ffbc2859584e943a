/*
 * Holds an access token, its type and its expires_in value as a long.
 */
package com.drasato.pocket.model;

public class SearchClassTokenInfo {

	/**
	 * access_token:<ACCESS_TOKEN>
	 * token_type:bearer expires_in:1799
	 */

	public String access_token;
	public String token_type;
	public long expires_in;
}
