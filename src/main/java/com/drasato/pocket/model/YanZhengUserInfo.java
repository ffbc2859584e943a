/*
 * Result flag and message with a Data payload of user id and identity.
 */
package com.drasato.pocket.model;

/** 验证用户信息的返回结果 */
public class YanZhengUserInfo {
	public boolean result;
	public String message;
	public Data data;

	public class Data {

		public String userId;

		public String identity;

	}
}
