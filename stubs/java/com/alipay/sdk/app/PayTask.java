// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment is made; pay() always
// answers "unpaid" (resultStatus 4000, payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String UNPAID = "resultStatus={4000};memo={订单支付失败};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return UNPAID;
    }

    public String getVersion() {
        return "15.0.0-stand-in";
    }
}
