// Stand-in for the Yeepay payment SDK's entry point (billing), where OrderPay looks for it: nothing
// is paid. startPay answers at once as a payment left unpaid does: the activity's
// onActivityResult gets RESULT_CANCELED with no data, on the main thread.
package com.zenretec.ksb.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public final class YeepayConfig {
    private static final int REQUEST_CODE = 1;

    private YeepayConfig() {
    }

    public static void startPay(String requestId, String customerNumber, String amount, String productName,
                                String productDesc, final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, null);
                } catch (Exception e) {
                    Log.e("YeepayConfig", "no payment result delivered: " + e);
                }
            }
        });
    }
}
