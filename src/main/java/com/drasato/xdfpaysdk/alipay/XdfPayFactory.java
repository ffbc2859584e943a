package com.drasato.xdfpaysdk.alipay;

/**
 * Gives the payment implementation of a bank id; only Alipay ("13") exists in this module.
 */
public class XdfPayFactory {
    private static final XdfPayFactory INSTANCE = new XdfPayFactory();

    public static XdfPayFactory getXdfPayFactory() {
        return INSTANCE;
    }

    /** The payment for the bank id, or null when the module has none for it. */
    public XdfPayEabc createXdfPay(String bankId) {
        if (XdfPayEabc.BANK_ID_ALIPAY.equals(bankId)) {
            return new AlipayEabc();
        }
        return null;
    }
}
