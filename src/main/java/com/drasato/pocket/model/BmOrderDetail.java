/*
 * Detail of one signup order, holding delivery details, fee amounts as strings, and lists of
 * classes and vouchers.
 */
package com.drasato.pocket.model;

import java.util.ArrayList;
import java.util.List;

public class BmOrderDetail {
    public String orderId;
    public String orderNo;//报名单号
    public String orderTime;//报名时间
    public String schoolId;//所属校区ID
    public String deliverStudentCode;//配送学号
    public String deliverName;//收件人
    public String deliverAddress;//收件人地址
    public String deliverMobile;//收件人电话
    public boolean receiveOwn;//true 自主抵工
    public String deliverWay;//是否配送
    public int orderState;//状态码
    /**
     * Each fee defaults to "0", so an amount that is never set reads as zero text instead of null.
     */
    public String actualFee = "0";
    public String originalFee = "0";
    public String ticketFee = "0";
    public String deliverFee = "0";
    public String voucherFee = "0";
    /**
     * Both lists start empty, so a loop over them does nothing until something replaces them.
     */
    public List<BmOrderClass> orderClasses = new ArrayList<BmOrderClass>();//课程列表
    public List<BmOrderVoucher> orderVouchers = new ArrayList<BmOrderVoucher>();//兑换券列表
}
