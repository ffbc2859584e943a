/*
 * Wraps a list of orders with an integer state and error text.
 */
package com.drasato.pocket.model;

import java.util.List;

public class OrderListResult {
	public int state;
	public String error;
	public List<OrderInfo> data;
}
