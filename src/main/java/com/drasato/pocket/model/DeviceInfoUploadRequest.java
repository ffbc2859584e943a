/*
 * Request carrying the user, terminal, system type and client ids as strings.
 */
package com.drasato.pocket.model;

/**
 * 上传设备信息
 */
public class DeviceInfoUploadRequest {

	/**
	 * terminalId : 3
	 * systemType : 2
	 */

	public String userId;
	public String terminalId;
	public String systemType;
	public String clientId;

}
