/*
 * Cached response body stored with its request address and a long update time.
 */
package com.drasato.pocket.model;

public class CacheInfo {

	public String request_url;
	public String cacheData;
	public long updateTime;

}
