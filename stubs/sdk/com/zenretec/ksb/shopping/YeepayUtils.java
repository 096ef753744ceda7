// Stand-in for the Yeepay payment SDK's signing helper, where OrderPay looks for it: HMAC-MD5 of
// the text (UTF-8) with the key, as lower-case hex.
package com.zenretec.ksb.shopping;

import java.security.MessageDigest;

public final class YeepayUtils {
    private YeepayUtils() {
    }

    public static String hmacSign(String value, String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] k = key.getBytes("UTF-8");
            if (k.length > 64) {
                k = md5.digest(k);
            }
            byte[] ipad = new byte[64];
            byte[] opad = new byte[64];
            for (int i = 0; i < 64; i++) {
                byte b = i < k.length ? k[i] : 0;
                ipad[i] = (byte) (b ^ 0x36);
                opad[i] = (byte) (b ^ 0x5c);
            }
            md5.update(ipad);
            md5.update(value.getBytes("UTF-8"));
            byte[] inner = md5.digest();
            md5.update(opad);
            md5.update(inner);
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
