/*
 * Response with an int status, a message and one order detail.
 */
package com.drasato.pocket.model;

public class BmOrderDetailResult {
    public int status;
    public String msg;
    public BmOrderDetail bmOrder;
}
