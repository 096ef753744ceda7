// Stand-in for the Alipay sample's merchant settings: no merchant account here, so no notify URL.
package com.alipay.android.msp;

public final class Keys {
    public static final String NoticeUrl = "";

    private Keys() {
    }
}
