/*
 * Drives the exam-related screens under Robolectric against the stub server and checks what each
 * screen shows, toasts, starts or returns. Each test opens an activity from an Intent through
 * TestSupport.open and acts on its views. It then reads the next started Intent or the result from
 * the activity's shadow. Views filled from the server are read only after TestSupport.waitFor has
 * run the main looper until they hold the expected text. The message and password tests also
 * depend on the login state that SubsTestSupport.login writes through LmqTools.
 */
package com.zenretec;

import static com.zenretec.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenretec.dingzhi.ChooseService;
import com.zenretec.dingzhi.FindPassword;
import com.zenretec.dingzhi.KSInfo;
import com.zenretec.dingzhi.KSList;
import com.zenretec.dingzhi.MessageInfo;
import com.zenretec.dingzhi.MessageList_Delete;
import com.zenretec.home.AppHome_New;
import com.zenretec.home.MessagePop;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.tool.MyDialog;
import com.zenretec.ui.ExamTypeList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Exam types, lookups and dialogs: each screen opens with its Intent, shows the server's data and opens or returns what its code names. */
@RunWith(KsbTestRunner.class)
public class SubsExamScreensTest {
    @Before
    public void setUp() {
        // Must run before any screen is built, since the screens ask the server for data as soon
        // as they are set up.
        TestSupport.server();
    }

    /** The exam ChooseService is opened for, as it heads the registered event: "ksid,ksname". */
    private static String next(Activity a) {
        // getNextStartedActivity takes the recorded Intent off the queue, so each call sees the
        // next start; with no start it returns null and the next line fails with a
        // NullPointerException.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseService.class.getName(), it.getComponent().getClassName());
        // Joining the two extras gives one string to compare; for example ksid 20 and ksname 职称考试
        // give "20,职称考试".
        return it.getStringExtra("ksid") + "," + it.getStringExtra("ksname");
    }

    @Test
    public void examTypesExamsAndExamInfoLeadToTheServiceChoice() {
        ExamTypeList types = open(ExamTypeList.class, new Intent());
        GridView typeGrid = types.findViewById(R.id.gridView1);
        // The grid fills asynchronously, so the row is awaited before tapping; tapText only finds
        // rows that are shown.
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(typeGrid, "职称考试") != null);
        SubsTestSupport.tapText(typeGrid, "职称考试");
        assertEquals("20,职称考试", next(types));

        // KSList gets parent id 10 and is expected to list 四川省公务员考试 with id 9001.
        KSList exams = open(KSList.class, new Intent().putExtra("ksid", "10"));
        GridView examGrid = exams.findViewById(R.id.gridView1);
        // Submitting before a choice must only toast and start nothing. Otherwise that earlier
        // start would be the one next(exams) takes off the queue below.
        exams.findViewById(R.id.submit).performClick();
        assertEquals("请选择考试！", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(examGrid, "四川省公务员考试") != null);
        SubsTestSupport.tapText(examGrid, "四川省公务员考试");
        exams.findViewById(R.id.submit).performClick();
        assertEquals("9001,四川省公务员考试", next(exams));

        // KSInfo is opened with the same id and name that KSList passed on, and its submit must
        // forward them unchanged.
        KSInfo info = open(KSInfo.class, new Intent().putExtra("ksid", "9001").putExtra("ksname", "四川省公务员考试"));
        // Only the address is awaited; the exam time is asserted straight after without a wait, so
        // it must be filled no later than the address.
        TestSupport.waitFor(() -> "成都市各考点".equals(((TextView) info.findViewById(R.id.ks_address)).getText().toString()));
        assertEquals("1月10日", ((TextView) info.findViewById(R.id.ks_kstime)).getText().toString());
        info.findViewById(R.id.submit).performClick();
        assertEquals("9001,四川省公务员考试", next(info));
    }

    @Test
    public void noticePopupShowsItsContentAndCloses() {
        // For dialogtype 4 the test expects the content extra, not the title, in the dialogtitle
        // view.
        MyDialog notice = open(MyDialog.class, new Intent().putExtra("dialogtype", 4).putExtra("title", "系统消息").putExtra("content", "报名将于明日截止"));
        assertEquals("报名将于明日截止", ((TextView) notice.findViewById(R.id.dialogtitle)).getText().toString());
        // MyDialog is an Activity, so cancel must finish the activity itself.
        notice.findViewById(R.id.dialogcancle).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void messageScreensAndPopupsOpenOrReturnWhatTheyName() {
        // With no user logged in, confirming the new-message dialog (dialogtype 3) is expected to
        // lead to Login.
        MyDialog loggedOut = open(MyDialog.class, new Intent().putExtra("dialogtype", 3).putExtra("title", "您有新消息"));
        loggedOut.findViewById(R.id.dialogsure).performClick();
        assertEquals(Login.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        // The second dialog is opened after login so that it reads the logged-in state the first
        // one did not have.
        SubsTestSupport.login("zhangsan");
        MyDialog dialog = open(MyDialog.class, new Intent().putExtra("dialogtype", 3).putExtra("title", "您有新消息"));
        dialog.findViewById(R.id.dialogsure).performClick();
        Intent messages = shadowOf(dialog).getNextStartedActivity();
        assertEquals(MessageList_Delete.class.getName(), messages.getComponent().getClassName());
        // Id "0" is the same id SubsMessagesTest uses to open the list of all messages.
        assertEquals("0", messages.getStringExtra("id"));

        // The message text comes in the Intent, but the content view is awaited rather than read
        // at once.
        MessageInfo info = open(MessageInfo.class, new Intent().putExtra("eventid", "E1").putExtra("message", "公务员考试报名还剩3天"));
        TestSupport.waitFor(() -> "公务员考试报名还剩3天".equals(((TextView) info.findViewById(R.id.content)).getText().toString()));

        MessagePop pop = open(MessagePop.class, new Intent());
        // Tapping scanlinear must return RESULT_OK with action 1. The default of -1 makes a
        // missing extra fail the check.
        pop.findViewById(R.id.scanlinear).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        assertEquals(1, shadowOf(pop).getResultIntent().getIntExtra("action", -1));
        // A fresh popup is opened because the first one has already set its result.
        MessagePop closed = open(MessagePop.class, new Intent());
        // Tapping the background bg must close the popup as cancelled.
        closed.findViewById(R.id.bg).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    /**
     * Opens FindPassword, enters the given user name with a fixed ID card number and submits; the
     * reply arrives asynchronously, so callers wait for it.
     */
    private FindPassword findPassword(String name) {
        FindPassword f = open(FindPassword.class, new Intent());
        ((EditText) f.findViewById(R.id.username)).setText(name);
        ((EditText) f.findViewById(R.id.idcard)).setText("510101199001011234");
        f.findViewById(R.id.submit).performClick();
        return f;
    }

    @Test
    public void passwordIsPushedOnlyToTheOwnerOfTheIdCard() {
        FindPassword wrong = findPassword("wangwu");
        // Waiting for a toast count of exactly 1 relies on no earlier toast in this test.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("没有找到wangwu的账号信息", ShadowToast.getTextOfLatestToast());
        // A name that does not own the ID card must keep the screen open.
        assertTrue(!wrong.isFinishing());
        FindPassword f = findPassword("zhangsan");
        // For the card's owner the screen finishes, toasts success and starts AppHome_New.
        TestSupport.waitFor(f::isFinishing);
        assertEquals("找回密码成功,请稍后注意推送信息！", ShadowToast.getTextOfLatestToast());
        assertEquals(AppHome_New.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
    }
}
