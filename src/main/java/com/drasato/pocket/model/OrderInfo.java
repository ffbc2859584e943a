/*
 * Order record with state and type codes as ints, prices as strings, and a list of OrderItem
 * entries.
 */
package com.drasato.pocket.model;

import java.util.List;

public class OrderInfo {


    public String createTime;
    public String schoolId;
    public int orderState;
    public int orderType;
    public int nOrderState;
    public List<OrderItem> orderItems;
    public String payOrderId;
    public String totalOriginalPrice;
    public String code;
    public String orderId;
    public String totalPrice;

}
