/*
 * Returns a new payment implementation for a known bank ID, from one shared factory instance, or
 * null for any other ID.
 */
package com.drasato.xdfpaysdk.alipay;

/**
 * 支付工厂.
 */
public class XdfPayFactory {

	private static final XdfPayFactory INSTANCE = new XdfPayFactory();

	/**
	 * 获取工厂实例.
	 */
	public static XdfPayFactory getXdfPayFactory() {
		return INSTANCE;
	}

	/**
	 * 按银行ID创建支付, 不支持时返回null.
	 */
	public XdfPayEabc createXdfPay(String bankId) {
		// Each call makes a fresh instance; nothing is cached.
		if (XdfPayEabc.BANK_ID_ALIPAY.equals(bankId)) {
			return new AlipayEabc();
		} else if (XdfPayEabc.BANK_ID_UNIONPAY.equals(bankId)) {
			return new UnionpayEabc();
		} else if (XdfPayEabc.BANK_ID_WEIXINPAY.equals(bankId)) {
			return new WeixinpayEabc();
		}
		return null;
	}
}
