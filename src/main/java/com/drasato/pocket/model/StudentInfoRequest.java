/*
 * Request fields: access token, user id and email.
 */
package com.drasato.pocket.model;

public class StudentInfoRequest {

	public String accessToken;
	public String userId;
	public String email;
}
