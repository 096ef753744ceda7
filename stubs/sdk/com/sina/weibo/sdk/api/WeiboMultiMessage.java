// Stand-in for the Sina Weibo SDK: a message of text and image to share.
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
