/*
 * Robolectric tests for the update check in About and VersionInfo, the two feedback screens
 * SuggestSubmit and SubSuggestion, and the WeChat sign-in callback in WXEntryActivity, each run
 * against the test server that setUp starts. Every test drives real activities by clicking views
 * and then waits for toasts, dialogs or broadcasts, because the replies arrive asynchronously.
 * setUp also pins the installed version name, so the update check always compares against a known
 * value.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;

import com.zenretec.about.About;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SuggestSubmit;
import com.zenretec.ksb.wxapi.WXEntryActivity;
import com.zenretec.stub.AccountRoutes;
import com.zenretec.ui.SubSuggestion;
import com.zenretec.ui.VersionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** About and update, feedback, and the WeChat sign-in callback. */
@RunWith(KsbTestRunner.class)
public class AccountAboutTest {
    @Before
    public void setUp() {
        TestSupport.server();
        // The package manager shadow's mutable PackageInfo is edited in place, so anything reading
        // this package's versionName during the test gets 0.9.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedButAnUnsignedFileIsRefused() {
        About about = Robolectric.buildActivity(About.class, new Intent()).setup().get();
        ((ListView) about.findViewById(R.id.list)).performItemClick(null, 4, 4);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("检测到新版本，请更新！", ShadowToast.getTextOfLatestToast());

        // Kept so that the wait below can tell VersionInfo's own offer apart from the dialog About
        // already opened.
        Dialog aboutOffer = ShadowDialog.getLatestDialog();
        VersionInfo v = Robolectric.buildActivity(VersionInfo.class, new Intent()).setup().get();
        v.findViewById(R.id.checkupdate).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != aboutOffer);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer starts the download; the test name expects the unsigned file to be
        // refused, which shows as the 下载失败 toast.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Progress at 100 shows the whole file arrived, so the refusal comes after the download,
        // not from a broken transfer.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() {
        SuggestSubmit s = Robolectric.buildActivity(SuggestSubmit.class, new Intent()).setup().get();
        // An empty field is refused at once with a toast, which is why no wait is needed before
        // the assertion.
        s.findViewById(R.id.submit).performClick();
        assertEquals("请输入建议内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.content)).setText("希望增加夜间模式");
        s.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send also clears the input field.
        assertEquals("", ((EditText) s.findViewById(R.id.content)).getText().toString());

        SubSuggestion sub = Robolectric.buildActivity(SubSuggestion.class, new Intent()).setup().get();
        sub.findViewById(R.id.action).performClick();
        assertEquals("请输入您的意见！", ShadowToast.getTextOfLatestToast());
        ((EditText) sub.findViewById(R.id.suggestinput)).setText("题库再多一些");
        sub.findViewById(R.id.action).performClick();
        // The text must appear in the feedback AccountRoutes recorded, showing the request really
        // reached the server.
        TestSupport.waitFor(() -> AccountRoutes.feedback().toString().contains("题库再多一些"));
        // Four toasts in all: two refusals and two 反馈成功 replies, so the latest toast is only read
        // once the second success has arrived.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAnswerIsHandedToTheLoginReceiver() {
        // Collects, in order, every broadcast sent with the com.zenretec.loginreceiver action.
        List<Intent> got = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.zenretec.loginreceiver"));
        // answer(0, "wxcode1") is a successful reply; launching with it should broadcast logintype
        // 1 together with that code.
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, answer(0, "wxcode1")).setup();
        WXEntryActivity ok = wx.get();
        wx.newIntent(answer(-2, null)); // a later answer reaches the running instance
        // One broadcast per answer: first the success, then the cancel.
        TestSupport.waitFor(() -> got.size() == 2);
        // The first instance finishes once it has handed its answer on.
        assertTrue(ok.isFinishing());
        assertEquals(1, got.get(0).getIntExtra("logintype", 0));
        assertEquals("wxcode1", got.get(0).getStringExtra("code"));
        // The -2 error code is reported as logintype 2 with the cancel message's resource id as
        // errormes.
        assertEquals(2, got.get(1).getIntExtra("logintype", 0));
        assertEquals(R.string.errcode_cancel, got.get(1).getIntExtra("errormes", 0));
    }

    /**
     * Builds the extras a WeChat auth response carries: command type 1, the error code, the auth
     * token and the state wechat_login.
     */
    private static Intent answer(int errCode, String code) {
        return new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", errCode)
                .putExtra("_wxapi_sendauth_resp_token", code).putExtra("_wxapi_sendauth_resp_state", "wechat_login");
    }
}
