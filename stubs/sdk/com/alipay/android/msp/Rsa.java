// Stand-in for the Alipay sample's RSA helper: signs as SignUtils does.
package com.alipay.android.msp;

import com.alipay.sdk.pay.demo.SignUtils;

public final class Rsa {
    private Rsa() {
    }

    public static String sign(String content, String privateKey) {
        return SignUtils.sign(content, privateKey);
    }
}
