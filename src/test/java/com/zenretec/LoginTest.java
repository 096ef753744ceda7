/*
 * Drives the Login screen through TestSupport.logIn and checks what a login leaves behind. On
 * success the screen finishes with RESULT_OK, and LmqTools holds the session, name, password, ids,
 * phone, nickname and cookie. On a wrong password only the server's message is toasted and nothing
 * is stored. A later empty-name submission, made with AsyncTask work diverted into a list, must be
 * refused before any task starts.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenretec.ksb.Login;
import com.zenretec.stub.Users;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Logging in with ksb.Login against the server stand-in's user store. */
@RunWith(KsbTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    private Login submit(String name, String pwd) {
        return TestSupport.logIn(Login.class, name, pwd);
    }

    @Test
    public void knownUserLogsInAndStoresSessionAndIds() {
        Login login = submit("zhangsan", "123456");
        // The reads below wait until isFinishing turns true, the point at which this test treats
        // the login as done.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The stored token must map back to the same account in Users, so a token that is merely
        // non-empty would not pass.
        assertEquals("zhangsan", Users.bySession(LmqTools.getSessionToken(login)).getString("username"));
        assertEquals("zhangsan", LmqTools.getLoginUserName(login));
        assertEquals("123456", LmqTools.getLoginUserPwd(login, "zhangsan"));
        assertEquals("1001", LmqTools.getLoginUId(login));
        assertTrue(LmqTools.getLoginState(login)); // the 我的 tab shows the user
        assertEquals("510101199001011234", LmqTools.getLoginCardId(login));
        assertEquals("13800000001", LmqTools.getLoginPhone(login));
        assertEquals("张三", LmqTools.getLoginNickName(login));
        assertEquals("ksb=ksbid=3001", LmqTools.getCookiePreference(login));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyNameSendsNothing() {
        Login login = submit("zhangsan", "wrong");
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // LmqTools reports a never-stored session and user name as empty strings, not null.
        assertEquals("", LmqTools.getSessionToken(login));
        assertEquals("", LmqTools.getLoginUserName(login));
        assertFalse(login.isFinishing());

        List<Runnable> requests = new ArrayList<>();
        // From here every AsyncTask is added to the list instead of running, so an empty list
        // afterwards means the empty name was rejected without starting one.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        submit("", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());
    }
}
