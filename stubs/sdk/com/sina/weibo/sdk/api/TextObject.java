// Stand-in for the Sina Weibo SDK: a text to share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
