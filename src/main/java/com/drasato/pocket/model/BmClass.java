package com.drasato.pocket.model;

/**
 * Enrolled-class record; fee fields are strings and must be parsed before any arithmetic.
 */
public class BmClass{
    public String orderId;
    public String sCardCode;//卡号
    public String sClassCode;//班号
    public String sClassName;//班级名称
    public String sProjectCode;//班型代码
    public String sClassTypeName;//班型名称
    public int dState;
    public String sAreaCode;//地区代码
    public String seatCode;//座位号
    public String dGivenFee;//原价（赠送金额）
    public String dVoucherFee;//兑换卷+优惠券抵扣金额
    public String dRatingFee;//折扣金额
    public String dRealFee;//现价（实际支付金额）
    /**
     * Per its own note, decides whether a refund is allowed.
     */
    public String bValid;//NONE(半年后)   表示是否可退款
    public String dtBeginDate;//开课时间
    public String dtEndDate;//结课时间
    public String dtInDate;//报名时间
    public String sDeptName;//校区名称
    public String sStudentCode;//学号
    public String nSchoolId;//校区id
    /**
     * "0" means not a trial lesson; any other value means it is one.
     */
    public String nTryLesson;//是否试听课0否，非0是
    public String sPrintTime;//取卡时间   表示“未领卡”或“已领卡”
    public String sPrintAddress;//领卡地址
}
