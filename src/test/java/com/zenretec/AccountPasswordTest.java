/*
 * Robolectric tests for the password flows: resetting a forgotten password through ForgotPwd and
 * ForgotPwdSubmit, the face-verified reset in ForgotPwdSubmit_Face both from its button and
 * through a direct submit call, and changing the password and nickname. Each test first signs in a
 * fresh user with password pass123, then drives the screens and checks the change on the server's
 * user record, which AccountTestSupport returns as a JSONObject. SMS codes are read from the test
 * server instead of typed from a message.
 */
package com.zenretec;

import static com.zenretec.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zenretec.ksb.ForgotPwd;
import com.zenretec.ksb.ForgotPwdSubmit;
import com.zenretec.ksb.ForgotPwdSubmit_Face;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.member.EditNick;
import com.zenretec.member.ModefyPassword;
import com.zenretec.member.ModefyUsername;
import com.zenretec.stub.Users;
import com.zenretec.tool.LmqTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password (ForgotPwd, ForgotPwdSubmit, ForgotPwdSubmit_Face), and changing the password and nickname. */
@RunWith(KsbTestRunner.class)
public class AccountPasswordTest {
    private Activity ctx;

    @Before
    public void setUp() {
        TestSupport.server();
        // A bare activity gives each test a Context for seeding the signed-in user.
        ctx = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() {
        AccountTestSupport.signIn(ctx, "forgetful", "13922220001");
        Login from = Robolectric.buildActivity(Login.class, new Intent()).setup().get();
        from.findViewById(R.id.forgotpwd).performClick();
        // ForgotPwd is built from the intent Login really started, so it receives whatever extras
        // Login passes.
        ForgotPwd a = Robolectric.buildActivity(ForgotPwd.class, shadowOf(from).getNextStartedActivity()).setup().get();
        type(a, R.id.phoneno, "13922220001");
        // Asks the server to make a code; AccountTestSupport.code then waits until that code
        // exists.
        a.findViewById(R.id.codebt).performClick();
        type(a, R.id.vertifycode, AccountTestSupport.code("13922220001"));
        a.findViewById(R.id.nextbt).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // ForgotPwdSubmit is built from the intent ForgotPwd started after the code was accepted.
        ForgotPwdSubmit b = Robolectric.buildActivity(ForgotPwdSubmit.class, next).setup().get();
        type(b, R.id.newpwd, "reset456");
        type(b, R.id.renewpwd, "reset456");
        b.findViewById(R.id.submitbt).performClick();
        TestSupport.waitFor(b::isFinishing);
        // RESULT_OK tells the calling screen that the reset succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        TestSupport.assertPostedWithoutQuery("/newapi/resetPassword");

        // Logging in with the phone and the new password must reach the same account, found again
        // by its session token.
        Login login = TestSupport.logIn(Login.class, "13922220001", "reset456");
        TestSupport.waitFor(login::isFinishing);
        assertEquals("forgetful", Users.bySession(LmqTools.getSessionToken(login)).getString("username"));
    }

    @Test
    public void faceResetSendsPhoneAndNewPassword() {
        // u is the server's own record, so a change made over the network shows up on it.
        JSONObject u = AccountTestSupport.signIn(ctx, "faceuser", "13922220002");
        ForgotPwdSubmit_Face a = Robolectric.buildActivity(ForgotPwdSubmit_Face.class, new Intent()).setup().get();
        type(a, R.id.phoneno, "13922220002");
        type(a, R.id.newpwd, "face789");
        type(a, R.id.renewpwd, "face789");
        a.findViewById(R.id.submitbt).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("face789", u.getString("password"));
    }

    /** Nothing on the screen calls submit (its button resets through login.ashx), so it is called directly. */
    @Test
    public void faceSubmitResetsThePasswordInAPostBody() throws Exception {
        JSONObject u = AccountTestSupport.signIn(ctx, "facesubmit", "13922220004");
        ForgotPwdSubmit_Face a = Robolectric.buildActivity(ForgotPwdSubmit_Face.class, new Intent()).setup().get();
        TestSupport.get(TestSupport.server() + "newapi/resetPassword?mobile=13922220004"); // the code, as ForgotPwd asks it
        // submit gets the new password twice, the phone number and the code made by the request
        // above, and returns true on success.
        assertTrue(a.submit("face456", "face456", "13922220004", AccountTestSupport.code("13922220004")));
        assertEquals("face456", u.getString("password"));
        TestSupport.assertPostedWithoutQuery("/newapi/resetPassword");
    }

    @Test
    public void passwordAndNicknameChangesAreSentAndStored() {
        JSONObject u = AccountTestSupport.signIn(ctx, "changer", "13922220003");
        ModefyPassword a = Robolectric.buildActivity(ModefyPassword.class, new Intent()).setup().get();
        // The old password pass123 is the one signIn gave the user.
        type(a, R.id.yuanpwd, "pass123");
        type(a, R.id.newpwd, "changed1");
        type(a, R.id.newpwd2, "changed1");
        a.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("changed1", u.getString("password"));
        TestSupport.assertPostedWithoutQuery("/newapi/modifypassword");
        // After the change ModefyPassword opens Login.
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ModefyUsername b = Robolectric.buildActivity(ModefyUsername.class, new Intent()).setup().get();
        type(b, R.id.username, "新昵称");
        b.findViewById(R.id.nextbt).performClick();
        TestSupport.waitFor(b::isFinishing);
        assertEquals("新昵称", u.getString("nickname"));
        // The new nickname is stored both on the server record and in the local login values.
        assertEquals("新昵称", LmqTools.getLoginNickName(b));
    }
}
