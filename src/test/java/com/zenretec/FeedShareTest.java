/*
 * Checks what the article menu passes to the three share SDKs. The nested shadows replace
 * WXAPIFactory.createWXAPI, Tencent.shareToQQ and WeiboShareSDK.createWeiboAPI, and each stores
 * the request it receives in a static field. The test opens the first article of
 * FeedArticleTest.NEWS, presses each share item through FeedArticleTest.menu, and compares the
 * stored request with the title and share link that open put into the source row.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The menu's WeChat, QQ and Weibo items hand the SDKs the article's title and link. */
@RunWith(KsbTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mm.sdk.openapi", "com.tencent.tauth", "com.sina.weibo.sdk.api.share"},
        shadows = {FeedShareTest.WeChat.class, FeedShareTest.QQ.class, FeedShareTest.Weibo.class})
public class FeedShareTest {
    // The shadows set these when a share is sent, and each holds the latest request. They are
    // static because the shadows have no reference to the test instance.
    static SendMessageToWX.Req wechat;
    static Bundle qq;
    static SendMultiMessageToWeiboRequest weibo;

    @Test
    public void menuItemsShareTitleAndLink() throws InterruptedException {
        String server = TestSupport.server();
        AllNewsContent page = FeedArticleTest.open(server);
        // The link is built the same way open builds shareurl, so any other link means the page
        // shared something else.
        String title = FeedArticleTest.NEWS[0][1], link = server + "share/news?id=" + FeedArticleTest.NEWS[0][0];

        FeedArticleTest.menu(page, R.id.new_wx);
        assertEquals(title, wechat.message.title);
        assertEquals(link, ((WXWebpageObject) wechat.message.mediaObject).webpageUrl);
        // WXSceneSession is the chat scene, as opposed to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, wechat.scene);
        FeedArticleTest.menu(page, R.id.new_qq);
        assertEquals(title, qq.getString("title"));
        assertEquals(link, qq.getString("targetUrl"));
        FeedArticleTest.menu(page, R.id.new_wb);
        // Weibo receives the title and the link joined into one text, with nothing between them.
        assertEquals(title + link, weibo.multiMessage.textObject.text);
    }

    /** A device with WeChat: what is sent is kept. */
    @Implements(WXAPIFactory.class)
    public static class WeChat {
        @Implementation
        public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
            // registerApp and the installed check report success. sendReq casts the request to
            // SendMessageToWX.Req, so a request of any other type fails with ClassCastException.
            return new IWXAPI() {
                public boolean registerApp(String id) {
                    return true;
                }

                public boolean isWXAppInstalled() {
                    return true;
                }

                public boolean sendReq(BaseReq req) {
                    wechat = (SendMessageToWX.Req) req;
                    return true;
                }

                public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                    return false;
                }
            };
        }
    }

    @Implements(Tencent.class)
    public static class QQ {
        @Implementation
        public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
            qq = params;
        }
    }

    @Implements(WeiboShareSDK.class)
    public static class Weibo {
        @Implementation
        public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
            // registerApp reports success; sendRequest keeps the request and reports it as sent.
            return new IWeiboShareAPI() {
                public boolean registerApp() {
                    return true;
                }

                public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                    weibo = request;
                    return true;
                }
            };
        }
    }
}
