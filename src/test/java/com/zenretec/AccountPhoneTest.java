/*
 * Robolectric tests for the phone flows: moving an account to a new number through ModeyPhone_1
 * and ModeyPhone_2, and binding a phone to the device, showing it in BindPhoneInfo and unbinding
 * it. Each step asks the server for an SMS code, types the code the server made, and waits for the
 * screen to finish. Results are checked both in the locally stored login values and on the
 * server's user record.
 */
package com.zenretec;

import static com.zenretec.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zenretec.ksb.BindPhone;
import com.zenretec.ksb.BindPhoneInfo;
import com.zenretec.ksb.ModeyPhone_1;
import com.zenretec.ksb.ModeyPhone_2;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Changing the account phone (ModeyPhone_1, ModeyPhone_2) and binding a phone to the device (BindPhone, BindPhoneInfo). */
@RunWith(KsbTestRunner.class)
public class AccountPhoneTest {
    private Activity ctx;

    @Before
    public void setUp() {
        TestSupport.server();
        ctx = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void oldAndNewNumbersAreVerifiedThenTheNewOneIsStored() {
        JSONObject u = AccountTestSupport.signIn(ctx, "phoneuser", "13933330001");
        ModeyPhone_1 a = Robolectric.buildActivity(ModeyPhone_1.class, new Intent()).setup().get();
        // No number is typed, so ModeyPhone_1 sends the code to the signed-in phone 13933330001,
        // the number the code is read for below.
        a.findViewById(R.id.codebt).performClick();
        type(a, R.id.vertifycode, AccountTestSupport.code("13933330001"));
        a.findViewById(R.id.nextbt).performClick();
        // The next step is started for a result and may be queued late, so the test waits for it
        // instead of reading it at once.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;

        // ModeyPhone_2 receives the intent ModeyPhone_1 started.
        ModeyPhone_2 b = Robolectric.buildActivity(ModeyPhone_2.class, next).setup().get();
        type(b, R.id.phoneno, "13933330002");
        b.findViewById(R.id.codebt).performClick();
        type(b, R.id.vertifycode, AccountTestSupport.code("13933330002"));
        b.findViewById(R.id.nextbt).performClick();
        TestSupport.waitFor(b::isFinishing);
        assertEquals("13933330002", LmqTools.getLoginPhone(b));
        // Both the local login phone and the server record now hold the new number.
        assertEquals("13933330002", u.getString("mobile"));
    }

    @Test
    public void phoneIsBoundShownAndUnbound() {
        AccountTestSupport.signIn(ctx, "binder", "13933330003");
        // The binding is tied to a device, so a device id is stored first under the current app
        // id.
        LmqTools.setCurrnetDeviceId(ctx, "dev-account-1", LmqTools.getCurrentAppid(ctx));
        BindPhone a = Robolectric.buildActivity(BindPhone.class, new Intent()).setup().get();
        type(a, R.id.phoneno, "13933330003");
        a.findViewById(R.id.getcode).performClick();
        type(a, R.id.code, AccountTestSupport.code("13933330003"));
        a.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertTrue(LmqTools.getIsBind(a));

        BindPhoneInfo info = Robolectric.buildActivity(BindPhoneInfo.class, new Intent()).setup().get();
        // The bound number is shown masked, keeping only its first three and last four digits.
        assertTrue(TestSupport.texts(info.getWindow().getDecorView()).contains("您已绑定手机：139****0003"));
        // The info screen's button opens BindPhone again, where the same code steps undo the
        // binding.
        info.findViewById(R.id.submit).performClick();
        BindPhone b = Robolectric.buildActivity(BindPhone.class, shadowOf(info).getNextStartedActivity()).setup().get();
        type(b, R.id.phoneno, "13933330003");
        b.findViewById(R.id.getcode).performClick();
        type(b, R.id.code, AccountTestSupport.code("13933330003"));
        b.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(b::isFinishing);
        assertEquals("解除绑定成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(LmqTools.getIsBind(b));
    }
}
