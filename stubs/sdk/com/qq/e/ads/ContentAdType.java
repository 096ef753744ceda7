// Stand-in for the GDT ads SDK (Tencent ads): what a content-feed item is.
package com.qq.e.ads;

public enum ContentAdType {
    AD
}
