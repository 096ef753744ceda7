/*
 * Drives four sign-up screens with Robolectric against the server that setUp starts: the sign-up
 * login, the one-field entry page and the result it hands back, the back button of the second form
 * page, and the submit of the fourth form page. Tests wait on toasts, on finishing or on the
 * spinner rather than on fixed delays, and tearDown settles after each test.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenretec.bm.NewBM_Input2;
import com.zenretec.bm.NewBM_Input4;
import com.zenretec.bm.newbm.BMLogin;
import com.zenretec.bm.newbm.NewBM_InputMes;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The sign-up login, the one-field entry page and the second form page. */
@RunWith(KsbTestRunner.class)
public class SignupOtherFormsTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Logs the fixed test user in through BMLogin with the given password; each call builds a new
     * BMLogin activity.
     */
    private BMLogin login(String pwd) {
        return TestSupport.logIn(BMLogin.class, "zhangsan", pwd);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void signUpLoginStoresGidAndRefusesWrongPassword() {
        BMLogin wrong = login("bad");
        // The wrong password goes first so the check below shows that a refused login leaves the
        // stored gid empty.
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", LmqTools.getLoginGid(wrong));
        BMLogin login = login("123456");
        TestSupport.waitFor(login::isFinishing);
        assertEquals("G1001", LmqTools.getLoginGid(login));
        TestSupport.assertPostedWithoutQuery("/newbm/login.ashx");
    }

    @Test
    public void entryPageReturnsTheTextAndSecondPageOpens() {
        // Both extras are strings; wordslength is passed as the text "30", not as an int.
        Intent it = new Intent().putExtra("title", "毕业院校").putExtra("wordslength", "30");
        NewBM_InputMes mes = Robolectric.buildActivity(NewBM_InputMes.class, it).setup().get();
        assertTrue(TestSupport.texts(mes.getWindow().getDecorView()).contains("毕业院校"));
        mes.findViewById(R.id.next).performClick();
        // With the field empty, next only shows a toast and the page stays open; once text is set,
        // next returns RESULT_OK with that text under "result".
        assertEquals("请输入信息!", ShadowToast.getTextOfLatestToast());
        assertFalse(mes.isFinishing());
        ((EditText) mes.findViewById(R.id.inputmes)).setText("四川大学");
        mes.findViewById(R.id.next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mes).getResultCode());
        assertEquals("四川大学", shadowOf(mes).getResultIntent().getStringExtra("result"));

        NewBM_Input2 second = Robolectric.buildActivity(NewBM_Input2.class, new Intent()).setup().get();
        second.findViewById(R.id.back).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void theSubmittedFormsAnswerClosesItsSpinner() {
        NewBM_Input4 form = Robolectric.buildActivity(NewBM_Input4.class, new Intent()).setup().get();
        // Calls the submit method directly rather than through a button, then waits until the
        // server's answer has closed the progress spinner.
        form.Action_SubForm();
        TestSupport.waitFor(() -> TestSupport.noSpinnerShown());
    }
}
