/*
 * One page of orders, with total counts as strings; the list starts empty, not null.
 */
package com.drasato.pocket.model;

import java.util.ArrayList;
import java.util.List;

public class BmOrderListResult {
    public int status;
    public String msg;
    public List<BmOrder> bmOrders = new ArrayList<BmOrder>();
    public String totalCount;
    public String totalPage;


}
