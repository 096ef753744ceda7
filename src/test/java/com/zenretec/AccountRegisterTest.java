/*
 * Robolectric tests for creating accounts: Regist_New with an SMS code, the legacy Register form,
 * and completing an existing account with a phone number in Regist_Buchong and an ID card number
 * in Regist_Buchong_Idcard. Registration results are checked by looking the user up on the test
 * server through Users, and the local login values through LmqTools. Codes are read from the test
 * server after each send.
 */
package com.zenretec;

import static com.zenretec.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.ksb.Regist_Buchong;
import com.zenretec.ksb.Regist_Buchong_Idcard;
import com.zenretec.ksb.Regist_New;
import com.zenretec.ksb.Register;
import com.zenretec.stub.Users;
import com.zenretec.tool.LmqTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registering (Regist_New, legacy Register) and completing the account (Regist_Buchong, Regist_Buchong_Idcard). */
@RunWith(KsbTestRunner.class)
public class AccountRegisterTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void registNewSendsCodeAndRegistersOnlyWithTheRightCode() {
        Login from = Robolectric.buildActivity(Login.class, new Intent()).setup().get();
        // Regist_New is built from the intent that Login's register button started.
        from.findViewById(R.id.registbt).performClick();
        Regist_New a = Robolectric.buildActivity(Regist_New.class, shadowOf(from).getNextStartedActivity()).setup().get();
        type(a, R.id.username, "13911110001");
        a.findViewById(R.id.sendcodebt).performClick();
        String code = AccountTestSupport.code("13911110001");
        type(a, R.id.userpwd, "newpass1");
        // Any code except the real one must be rejected; typing 111111 when the real code is
        // 000000, and 000000 otherwise, always gives a wrong code.
        type(a, R.id.vertifycode, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.registbt).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen open so the user can try again.
        assertFalse(a.isFinishing());

        // Same activity, now with the right code, so it registers and finishes.
        type(a, R.id.vertifycode, code);
        a.findViewById(R.id.registbt).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("newpass1", Users.find("13911110001").getString("password"));
        // The phone number also serves as the user name.
        assertEquals("13911110001", LmqTools.getLoginUserName(a));
    }

    @Test
    public void legacyRegisterCreatesTheUser() {
        Register a = Robolectric.buildActivity(Register.class, new Intent()).setup().get();
        type(a, R.id.username, "legacyuser");
        type(a, R.id.userpwd, "legacy123");
        type(a, R.id.userpwdre, "legacy123");
        a.findViewById(R.id.registbt).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("legacy123", Users.find("legacyuser").getString("password"));
        TestSupport.assertPostedWithoutQuery("/account/register");
    }

    @Test
    public void buchongBindsMobileAndIdcardStoresTheNumber() {
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty mobile leaves an account without a phone, the case Regist_Buchong completes.
        AccountTestSupport.signIn(ctx, "buchong", "");
        Regist_Buchong a = Robolectric.buildActivity(Regist_Buchong.class, new Intent()).setup().get();
        type(a, R.id.phoneno, "13911110002");
        a.findViewById(R.id.codebt).performClick();
        type(a, R.id.vertifycode, AccountTestSupport.code("13911110002"));
        a.findViewById(R.id.nextbt).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("13911110002", LmqTools.getLoginPhone(a));
        TestSupport.assertPostedWithoutQuery("/newapi/register2");
        // The session still belongs to the same user after the phone is added.
        assertEquals("buchong", Users.bySession(LmqTools.getSessionToken(a)).getString("username"));

        Regist_Buchong_Idcard b = Robolectric.buildActivity(Regist_Buchong_Idcard.class, new Intent()).setup().get();
        // The ID card number is typed into the field with id phoneno in that layout.
        type(b, R.id.phoneno, "51010119920202123X");
        b.findViewById(R.id.nextbt).performClick();
        TestSupport.waitFor(b::isFinishing);
        assertEquals("51010119920202123X", LmqTools.getLoginCardId(b));
        // The card number is stored both locally and on the server record.
        assertEquals("51010119920202123X", Users.find("buchong").getString("cardid"));
    }
}
