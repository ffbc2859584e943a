/*
 * Request carrying a Code, a user id and an article id, all as strings.
 */
package com.drasato.pocket.model;

public class CollectionIsFavRequest {


	public String Code;
	public String userId;
	public String aid;
}
