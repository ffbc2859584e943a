/*
 * Response with a boolean result, a message and a data string.
 */
package com.drasato.pocket.model;

public class CancleCollectionBean {
	public String data;
	public boolean result;
	public String message;
}
