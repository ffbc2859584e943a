/*
 * Upload reply: an integer status and a message, as public fields.
 */
package com.drasato.pocket.model;

public class UploadPhotoBean {
	public int status; // 1表示成功，0表示失败
	public String message;
}
