// Stand-in for the GDT ads SDK (Tencent ads): a native (media) ad's data. The stand-in never
// delivers one.
package com.qq.e.ads.nativ;

public interface NativeMediaADData {
    String getTitle();

    boolean isVideoAD();

    void preLoadVideo();

    boolean isAPP();

    int getAPPStatus();

    int getProgress();
}
