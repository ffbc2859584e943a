package com.drasato.pocket.model;

/**
 * 检查App更新的请求
 */
public class CheckAppVersionRequest {

	/**
	 * Both identify the installed app to the update check.
	 */
	public String channelId;// 频道id
	public String versionId;// 版本ID

}
