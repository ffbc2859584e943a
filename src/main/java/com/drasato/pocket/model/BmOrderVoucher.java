/*
 * One voucher on an order: its name and deducted amount, both as text.
 */
package com.drasato.pocket.model;

public class BmOrderVoucher {
    public String voucherFee;//兑换卡抵减金额
    public String voucherName;//兑换卡名字
}
