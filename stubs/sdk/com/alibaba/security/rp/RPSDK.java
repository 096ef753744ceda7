// Stand-in for the Alibaba real-person verification SDK (RPSDK): initialize only; nothing here verifies anyone.
package com.alibaba.security.rp;

import android.content.Context;

public class RPSDK {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
