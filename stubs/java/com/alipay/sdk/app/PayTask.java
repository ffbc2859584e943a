// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment is made; pay() answers
// "unpaid" (resultStatus 4000, payment failed) unless a test set the next answer with setNextResult
// (used once, then cleared).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String UNPAID = "resultStatus={4000};memo={订单支付失败};result={}";

    private static volatile String nextResult;

    /** Test hook: the result string the next pay() call returns. */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String result = nextResult;
        nextResult = null;
        return result != null ? result : UNPAID;
    }

    public String getVersion() {
        return "15.0.0-stand-in";
    }
}
