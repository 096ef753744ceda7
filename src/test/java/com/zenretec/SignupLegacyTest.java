/*
 * Tests for the older sign-up flow. Logging in stores an account id that the later screens use.
 * The exam plan lists exams and their subjects, and a subject's sign-up button opens a protocol
 * URL signed with an MD5. The test then covers my registrations, their web detail and the native
 * detail screen. Each step checks the started intent or the loaded URL against values from the
 * stub server.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenretec.bm.BM_FirstInfo;
import com.zenretec.bm.BM_Web;
import com.zenretec.bm.JSJBM_BMInfo;
import com.zenretec.bm.JSJBM_Login;
import com.zenretec.bm.JSJBM_Zzbm;
import com.zenretec.bm.JSJBM_Zzbm_Child;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in to the old sign-up server, its exam plan and my registrations there. */
@RunWith(KsbTestRunner.class)
public class SignupLegacyTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Logs in through TestSupport.logIn on the JSJBM_Login screen with the given key and password.
     */
    private JSJBM_Login login(String key, String pwd) {
        return TestSupport.logIn(JSJBM_Login.class, key, pwd);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void logsInListsRegistrationsAndShowsThem() throws Exception {
        // A wrong password shows a toast and stores no account id.
        JSJBM_Login wrong = login("510101199001011234", "000000");
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", LmqTools.getBM_Accid(wrong));
        // A correct login finishes the screen and stores account id A1001, which the later URLs
        // carry.
        JSJBM_Login login = login("zhangsan@example.com", "123456");
        TestSupport.waitFor(login::isFinishing);
        assertEquals("A1001", LmqTools.getBM_Accid(login));

        JSJBM_Zzbm plan = Robolectric.buildActivity(JSJBM_Zzbm.class, new Intent()).setup().get();
        ListView exams = plan.findViewById(R.id.list);
        TestSupport.waitFor(() -> exams.getAdapter() != null);
        assertTrue(SignupTests.rows(exams).get(0).contains("2030年全国职称计算机考试"));
        exams.performItemClick(null, 0, 0);
        JSJBM_Zzbm_Child child = Robolectric.buildActivity(JSJBM_Zzbm_Child.class, shadowOf(plan).getNextStartedActivity()).setup().get();
        ListView subjects = child.findViewById(R.id.list);
        // The subject list is filled straight from the intent, so its two rows are checked with no
        // waiting.
        assertEquals(2, subjects.getAdapter().getCount());
        assertTrue(SignupTests.rows(subjects).get(1).contains("Excel 2010 中文电子表格"));
        // The sign-up button of subject row 1 opens a URL, not an activity component.
        subjects.getAdapter().getView(1, null, subjects).findViewById(R.id.item_bm).performClick();
        String protocol = shadowOf(child).getNextStartedActivity().getDataString();
        // The sign is the MD5 of id, accid, sid and tid joined in that order ("J201" + "A1001" +
        // "510100" + "JK2"); u=k201 is not part of it.
        assertTrue(protocol, protocol.startsWith(LmqTools.SCPTAURL + "mybm/protocol.aspx?id=J201&accid=A1001&sid=510100&tid=JK2&u=k201&sign="
                + LmqTools.getMD5Str("J201A1001510100JK2")));
        // The fujin_jd button opens the registrations screen BM_FirstInfo.
        plan.findViewById(R.id.fujin_jd).performClick();
        assertEquals(BM_FirstInfo.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        BM_FirstInfo mine = Robolectric.buildActivity(BM_FirstInfo.class, new Intent()).setup().get();
        ListView lv = mine.findViewById(R.id.list);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        assertTrue(SignupTests.rows(lv).get(0).contains("2019年全国职称计算机考试"));
        lv.performItemClick(null, 0, 0);
        Intent it = shadowOf(mine).getNextStartedActivity();
        BM_Web web = Robolectric.buildActivity(BM_Web.class, it).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webkitWebView1)).getLastLoadedUrl();
        // Row 0 makes BM_Web load the registration list URL for A1001 with index 0.
        assertEquals(LmqTools.BaseServer + "scpta/api/bmlist?accid=A1001&index=0", url);
        // The loaded URL points at the stub server, so its path is fetched directly to check the
        // page content.
        assertTrue(SignupTests.get(url.substring(TestSupport.server().length())).contains("姓名：张三"));

        // Registration data is signed with the MD5 of the account id alone.
        JSONObject reg = new JSONArray(SignupTests.get("bm/enterinfo.ashx?accid=A1001&sign=" + LmqTools.getMD5Str("A1001")))
                .getJSONObject(0).getJSONArray("info").getJSONObject(0);
        HashMap<String, Object> info = new HashMap<>();
        // Copies the six fields that are put into the intent's info map for JSJBM_BMInfo.
        for (String k : new String[] {"examname", "entrybdate", "entryedate", "paybdate", "payedate", "entryinfo"}) {
            info.put(k, reg.getString(k));
        }
        JSJBM_BMInfo detail = Robolectric.buildActivity(JSJBM_BMInfo.class, new Intent().putExtra("info", info)).setup().get();
        String shown = String.join("|", TestSupport.texts(detail.getWindow().getDecorView()));
        // entryinfo is expanded into labelled fields on screen, and the payment-end label is shown
        // next to them.
        assertTrue(shown, shown.contains("姓名:张三") && shown.contains("报考单位:成都市人事考试中心")
                && shown.contains("报考职位:Word 2010") && shown.contains("缴费结束"));
    }
}
