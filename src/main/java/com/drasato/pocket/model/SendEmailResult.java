/*
 * Holds a status code and message text as plain public fields.
 */
package com.drasato.pocket.model;

/**
 * 发送邮件返回结果
 * 
 */
public class SendEmailResult {
	public String msg;
	public int status;
}
