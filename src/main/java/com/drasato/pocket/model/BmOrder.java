package com.drasato.pocket.model;

import java.util.List;

/**
 * Fee fields default to "0" so an absent value still parses as a number.
 */
public class BmOrder {
    public String orderId;
    public String orderNo;//订单编号
    public String schoolId;//所属校区ID
    /**
     * Only 0 (normal) and 3 (cancelled) are documented.
     */
    public int orderState;//订单状态码 0表示正常 3表示已取消
    public String orderStateName;//订单状态名字  已报名、待开课、待取卡、已取消
    public String actualFee = "0";//实付金额
    public String originalFee = "0";//商品原价
    public List<BmOrderClass> orderClasses;//课程列表

}
