/*
 * Request fields: access token, question text, device model and OS details, app version and an
 * image list.
 */
package com.drasato.pocket.model;

import java.util.List;

/**
 * 发送邮件详情
 * 
 */
public class SendEmailReq {

	public String accessToken;
	public String question;
	public String deviceModel;
	public String deviceOs;
	public String deviceOsVersion;
	public String showVersion;
	public List<String> images;
}
