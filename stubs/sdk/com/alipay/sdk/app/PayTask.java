// Stand-in for the Alipay SDK (billing): nothing is paid. pay() answers status 4000 (payment
// failed), never 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Called off the main thread, as the SDK requires; returns the SDK's result string. */
    public String pay(String orderInfo) {
        return "resultStatus={4000};result={};memo={订单支付失败}";
    }
}
