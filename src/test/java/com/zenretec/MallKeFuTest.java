/*
 * Drives the KeFu customer-service screen through three taps in a fixed order within one activity.
 * The QQ row must only toast while no QQ package exists. After the package is registered, a second
 * QQ row must start a chat intent. The phone row must ask for confirmation before it starts a call
 * intent.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.KeFu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Customer service offers the QQ chat (when QQ is installed) and the phone call. */
@RunWith(KsbTestRunner.class)
public class MallKeFuTest {
    @Test
    public void kefuOpensQqChatAndCallsAfterConfirming() {
        KeFu kefu = Robolectric.buildActivity(KeFu.class).setup().get();
        kefu.findViewById(R.id.linear_qqkefu).performClick();
        assertEquals("您的手机暂未安装QQ客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers the package with the shadow PackageManager, so every click after this one runs
        // with that package present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        kefu.findViewById(R.id.linear_qqkefu1).performClick();
        // getNextStartedActivity removes the intent it returns, so the later wait finds the call
        // rather than this chat.
        Intent chat = shadowOf(kefu).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10000002", chat.getDataString());

        kefu.findViewById(R.id.linear_phonekefu).performClick();
        MallTestSupport.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = MallTestSupport.next(kefu);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-55501234", call.getDataString());
    }
}
