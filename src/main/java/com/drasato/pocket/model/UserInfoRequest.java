/*
 * Request fields: token, user id, email, city, student id, client id, plus pageSize and
 * currentPage for paging.
 */
package com.drasato.pocket.model;

public class UserInfoRequest {

	public String accessToken;
	public String userId;
	public String email;
	public String allDeleteNum;
	public String cityId;
	/** 学生编码 */
	public String id;
	public String clientId;

	public int pageSize;
	public int currentPage;

}
