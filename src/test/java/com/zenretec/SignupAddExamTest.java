/*
 * Tests for adding exams to follow. The add-exam list is filtered by the stored city and by a type
 * chosen in Ksrc_Type. An exam opened from it can be followed, which updates both the server's
 * myatten list and the local followed set. The tests also cover an exam's phase list, which opens
 * the sign-up web page, and the address screen. A picked result is passed back by hand with
 * receiveResult, and Robolectric does not deliver it between separately built activities.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.bm.newbm.NewBM_Web;
import com.zenretec.ksb.R;
import com.zenretec.ksrc.KSRC_ChildFragment;
import com.zenretec.ksrc.Ksrc_Add;
import com.zenretec.ksrc.Ksrc_Ks_Child;
import com.zenretec.ksrc.Ksrc_KsList_Info;
import com.zenretec.ksrc.Ksrc_Type;
import com.zenretec.ksrc.RC_Ksr;
import com.zenretec.tool.LmqTools;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Add exams by type and area, open one and follow it; an exam's phases and address. */
@RunWith(KsbTestRunner.class)
public class SignupAddExamTest {
    @Before
    public void setUp() {
        TestSupport.server();
        // Each test runs logged in; the user id 1001 queried below in myatten belongs to this
        // login.
        SignupTests.login();
    }

    @After
    public void tearDown() {
        // Runs after each test, after the screens' asynchronous work has been started.
        TestSupport.settle();
    }

    @Test
    public void listsByTypeAndAreaAndFollowsOne() throws Exception {
        // The stored city filters the list, so only the two exams in 成都市 appear and no 绵阳 rows.
        LmqTools.setLastLoadCity(RuntimeEnvironment.getApplication(), "成都市");
        ActivityController<Ksrc_Add> screen = Robolectric.buildActivity(Ksrc_Add.class, new Intent()).setup();
        Ksrc_Add add = screen.get();
        ListView lv = add.findViewById(R.id.list);
        TestSupport.waitFor(() -> SignupTests.rows(lv).size() == 2);
        assertFalse(String.join("\n", SignupTests.rows(lv)).contains("绵阳"));

        add.findViewById(R.id.add_type).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        Ksrc_Type type = Robolectric.buildActivity(Ksrc_Type.class, pick).setup().get();
        GridView grid = type.findViewById(R.id.gridView1);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Grid position 1 is 事业单位; the picker's result code and intent are then handed back to the
        // add screen.
        grid.performItemClick(null, 1, 1); // 事业单位
        shadowOf(add).receiveResult(pick, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        assertEquals("事业单位", ((TextView) add.findViewById(R.id.add_type)).getText().toString());
        // Applies the chosen type, narrowing the list to one exam.
        add.findViewById(R.id.nextbt).performClick();
        TestSupport.waitFor(() -> SignupTests.rows(lv).size() == 1);
        assertTrue(SignupTests.rows(lv).toString(), SignupTests.rows(lv).get(0).contains("2030年成都市事业单位公开招聘公告"));

        lv.performItemClick(null, 0, 0);
        Ksrc_KsList_Info info = Robolectric.buildActivity(Ksrc_KsList_Info.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ListView one = info.findViewById(R.id.list);
        assertTrue(SignupTests.rows(one).toString(), SignupTests.rows(one).get(0).contains("关注"));
        // The follow button sits in the first row of the exam's own list; a fresh row view is
        // built so its click listener is bound.
        one.getAdapter().getView(0, null, one).findViewById(R.id.item_guanzhu).performClick();
        // Following records exam 102 in the local followed set and on the server, and the row text
        // switches to "取消关注".
        TestSupport.waitFor(() -> LmqTools.hasKsrc_gz(info, "102"));
        assertTrue(SignupTests.get("newapi/myatten?uid=1001&history=false").contains("2030年成都市事业单位招聘"));
        assertTrue(SignupTests.rows(one).get(0).contains("取消关注"));
        // Returning from the exam must reload without dropping the chosen type: the list stays at
        // one row and no spinner is left showing.
        screen.pause().resume(); // back from the exam: the list keeps the chosen type
        TestSupport.waitFor(TestSupport::noSpinnerShown);
        assertEquals(SignupTests.rows(lv).toString(), 1, SignupTests.rows(lv).size());
    }

    @Test
    public void aCityPickedOnReturnLeavesNoSpinnerOnScreen() {
        LmqTools.setLastLoadCity(RuntimeEnvironment.getApplication(), "成都市");
        ActivityController<Ksrc_Add> screen = Robolectric.buildActivity(Ksrc_Add.class, new Intent()).setup();
        Ksrc_Add add = screen.get();
        ListView lv = add.findViewById(R.id.list);
        TestSupport.waitFor(() -> SignupTests.rows(lv).size() == 2);
        add.findViewById(R.id.area).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        // The area result arrives while the screen is paused, as it would on return from the
        // picker. The resume then starts a second load alongside the one the new city started.
        screen.pause();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("area", "绵阳市"));
        screen.resume(); // a second request beside the one that the picked city started
        // Both loads must finish: the list shows 绵阳 rows and no spinner remains on screen.
        TestSupport.waitFor(() -> String.join("\n", SignupTests.rows(lv)).contains("绵阳")
                && TestSupport.noSpinnerShown());
    }

    @Test
    public void phasesOfAnExamOpenTheSignUpAndTheAddressShows() throws Exception {
        // The exam map is built from the server's exams response with
        // KSRC_ChildFragment.tranKSList, and its first entry is passed in the intent.
        HashMap<String, Object> exam = new KSRC_ChildFragment("1").tranKSList(new JSONObject(
                SignupTests.get("newapi/exams?typeid=1&area=%E6%88%90%E9%83%BD%E5%B8%82")).getJSONArray("data").toString()).get(0);
        Ksrc_Ks_Child phases = Robolectric.buildActivity(Ksrc_Ks_Child.class,
                new Intent().putExtra("data", exam)).setup().get();
        ListView lv = phases.findViewById(R.id.list);
        String rows = String.join("\n", SignupTests.rows(lv));
        // The phase list is filled straight from the intent data, so it is checked with no
        // waiting.
        assertTrue(rows, rows.contains("报名") && rows.contains("2030-03-01") && rows.contains("考试"));
        // Tapping the first phase opens the sign-up web page NewBM_Web.
        lv.performItemClick(null, 0, 0);
        Intent web = shadowOf(phases).getNextStartedActivity();
        assertEquals(NewBM_Web.class.getName(), web.getComponent().getClassName());

        // The address screen receives the exam's addr field as a string extra and must display it.
        RC_Ksr addr = Robolectric.buildActivity(RC_Ksr.class,
                new Intent().putExtra("addr", exam.get("addr").toString())).setup().get();
        assertTrue(TestSupport.texts(addr.getWindow().getDecorView()).contains("成都市武侯区人民南路四段1号"));
    }
}
