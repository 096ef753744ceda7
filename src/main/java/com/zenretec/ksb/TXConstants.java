package com.zenretec.ksb;

/**
  * 常量类，GDT
 */
public class TXConstants {
    // 请填写您的AppID
    public static final String APPID = "YOUR_APP_ID";
    // 开屏广告位ID
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
    // Banner广告位 ID
    public static final String BannerPosID = "YOUR_BANNER_POS_ID";
    // 插屏广告位ID
    public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";
    // 原生模板广告位ID
    public static final String NativeExpressPosID = "YOUR_NATIVE_EXPRESS_POS_ID";
    // 有视频个性化模板广告位ID
    public static final String NativeExpressSupportVideoPosID = "YOUR_NATIVE_EXPRESS_VIDEO_POS_ID";
    // 无视频个性化模板广告位ID
    public static final String NativePosID = "YOUR_NATIVE_POS_ID";
    // 原生视频广告位ID
    public static final String NativeVideoPosID = "YOUR_NATIVE_VIDEO_POS_ID";
    // 内容联盟原生组件广告位ID(信息流/详情页)
    public static final String ContentADPosID = "YOUR_CONTENT_AD_POS_ID";
}
