/*
 * Checks the screens that list stored lookups and QR codes, and the password recovery flow.
 * Records are written directly with LmqTools.addZhengShu or DataBase.insertQR, or by running a
 * real SearchChengJi lookup. The listing screen is then built and its rows read back through
 * TestSupport.texts. Clicking a row must start the next screen with the stored value as an extra.
 * Recovery runs through the code request, an app pick fed back by receiveResult, a refused code
 * and the code held in LookupRoutes.codes.
 */
package com.zenretec;

import static com.zenretec.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenretec.bm.MyQrcodeList;
import com.zenretec.bm.MySearchResultList;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.member.Member_AppIds;
import com.zenretec.member.Member_FindPwd;
import com.zenretec.member.Member_FindPwd_Result;
import com.zenretec.member.Member_Search_Historys;
import com.zenretec.search.SearchResult;
import com.zenretec.stub.LookupRoutes;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;
import com.zenretec.ts.MyQrcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Earlier results listed and reopened; password recovery. */
@RunWith(KsbTestRunner.class)
public class LookupHistoryTest {
    /**
     * The same JSON is stored and then expected back unchanged as the result extra, so any
     * reformatting on the way fails the equality checks.
     */
    static final String SCORE = "{\"examname\":\"四川省公务员考试\",\"申论\":\"68\"}";

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void savedResultsAreListedReopenedAndDeleted() {
        Context c = RuntimeEnvironment.getApplication();
        // One record of type 1 with exam id 9001 under the current app id; both history screens
        // below read it back.
        LmqTools.addZhengShu(c, SCORE, "", "四川省公务员考试", 1, "9001", LmqTools.getCurrentAppid(c));

        // setup() runs the activity through create, start and resume, so the history is expected
        // to load the record stored above.
        Member_Search_Historys h = Robolectric.buildActivity(Member_Search_Historys.class, new Intent()).setup().get();
        ListView hl = h.findViewById(R.id.list);
        TestSupport.waitFor(() -> hl.getAdapter() != null);
        // Only row 0's itemname view is compared, so other texts in the row don't affect the
        // check.
        assertEquals("[四川省公务员考试]", TestSupport.texts(hl.getAdapter().getView(0, null, hl).findViewById(R.id.itemname)).toString());
        hl.performItemClick(null, 0, 0);
        Intent it = next(h);
        assertEquals(SearchResult.class.getName(), it.getComponent().getClassName());
        assertEquals(SCORE, it.getStringExtra("result"));

        // The screen is opened with the same typeid 1 the record was stored under.
        MySearchResultList m = Robolectric.buildActivity(MySearchResultList.class, new Intent().putExtra("typeid", 1)).setup().get();
        ListView ml = m.findViewById(R.id.lv);
        ml.performItemClick(null, 0, 0);
        assertEquals(SCORE, next(m).getStringExtra("result"));
        // Manage mode is switched on before the row is rebuilt and its delete button clicked.
        m.findViewById(R.id.manage).performClick();
        ml.getAdapter().getView(0, null, ml).findViewById(R.id.delete_action).performClick();
        // The negative button is the one pressed, and the wait below expects it to remove the
        // record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Both the stored type-1 list must be empty and the screen's adapter must be null, not
        // just empty.
        TestSupport.waitFor(() -> LmqTools.getZhengShuList(c, 1).isEmpty() && ml.getAdapter() == null);
    }

    @Test
    public void recreatedHistoryListsTheSameResults() {
        Context c = RuntimeEnvironment.getApplication();
        LmqTools.addZhengShu(c, SCORE, "", "四川省公务员考试", 1, "9001", LmqTools.getCurrentAppid(c));
        ActivityController<Member_Search_Historys> h = Robolectric.buildActivity(Member_Search_Historys.class, new Intent()).setup();
        // recreate() destroys the activity and builds a new instance, so the row must come from
        // stored data, not from fields of the old instance.
        h.recreate(); // as on turning the phone: the page comes back through its no-argument constructor
        ListView hl = h.get().findViewById(R.id.list);
        TestSupport.waitFor(() -> hl.getAdapter() != null);
        assertEquals("[四川省公务员考试]", TestSupport.texts(hl.getAdapter().getView(0, null, hl).findViewById(R.id.itemname)).toString());
    }

    @Test
    public void scoreFoundBySearchChengJiReopensFromTheHistoryWithItsRows() {
        // All extras here are strings, typeId included; the name and ID number are typed in after
        // setup.
        Intent q = new Intent().putExtra("typeId", "1").putExtra("title", "成绩").putExtra("ksname", "四川省公务员考试").putExtra("selectedks", "9001");
        SearchChengJi s = Robolectric.buildActivity(SearchChengJi.class, q).setup().get();
        ((EditText) s.findViewById(R.id.name)).setText("张三");
        ((EditText) s.findViewById(R.id.idcard)).setText("510101199001011234");
        s.findViewById(R.id.searchbt).performClick();
        // The search's started Intent is consumed; what counts is that the lookup ran and left a
        // record for the history to list.
        next(s);
        Member_Search_Historys h = Robolectric.buildActivity(Member_Search_Historys.class, new Intent()).setup().get();
        ListView hl = h.findViewById(R.id.list);
        TestSupport.waitFor(() -> hl.getAdapter() != null);
        hl.performItemClick(null, 0, 0);
        ListView rows = Robolectric.buildActivity(SearchResult.class, next(h)).setup().get().findViewById(R.id.list);
        String shown = "";
        // Every row's text list is concatenated so the label and value pair is found wherever it
        // sits.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) shown += TestSupport.texts(rows.getAdapter().getView(i, null, rows));
        assertTrue(shown, shown.contains("[总成绩, 140.5]"));
    }

    @Test
    public void savedQrCodesAreListedAndReopened() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        // The QR row is written and the connection closed before the list screen is built and
        // reads it.
        db.open();
        db.insertQR("2026-04-01 10:00", "/sdcard/kszj/qr1.png");
        db.close();
        MyQrcodeList q = Robolectric.buildActivity(MyQrcodeList.class, new Intent()).setup().get();
        ListView lv = q.findViewById(R.id.lv);
        assertEquals("[2026-04-01 10:00]", TestSupport.texts(lv.getAdapter().getView(0, null, lv).findViewById(R.id.itemname)).toString());
        lv.performItemClick(null, 0, 0);
        Intent it = next(q);
        assertEquals(MyQrcode.class.getName(), it.getComponent().getClassName());
        // The click must pass the stored file path unchanged as the path extra.
        assertEquals("/sdcard/kszj/qr1.png", it.getStringExtra("path"));
    }

    @Test
    public void passwordRecoveryShowsTheServersAnswer() {
        Member_FindPwd f = Robolectric.buildActivity(Member_FindPwd.class, new Intent()).setup().get();
        ((EditText) f.findViewById(R.id.phoneno)).setText("13800000001");
        ((EditText) f.findViewById(R.id.idcard)).setText("510101199001011234");
        f.findViewById(R.id.codebt).performClick();
        // The wait needs both a code recorded for this phone in LookupRoutes.codes and at least
        // one toast.
        TestSupport.waitFor(() -> LookupRoutes.codes.containsKey("13800000001") && ShadowToast.shownToastCount() > 0);
        f.findViewById(R.id.appname).performClick();
        Intent pick = next(f);
        // getIntExtra returns 0 when the extra is missing, so this also proves funid was set.
        assertEquals(24, pick.getIntExtra("funid", 0));
        Member_AppIds apps = Robolectric.buildActivity(Member_AppIds.class, pick).setup().get();
        ListView lv = apps.findViewById(R.id.list);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        lv.performItemClick(null, 0, 0);
        shadowOf(f).receiveResult(pick, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        ((EditText) f.findViewById(R.id.vertifycode)).setText("000000");
        f.findViewById(R.id.nextbt).performClick();
        // The first attempt must be refused with this toast before the code recorded for the phone
        // is entered.
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) f.findViewById(R.id.vertifycode)).setText(LookupRoutes.codes.get("13800000001"));
        f.findViewById(R.id.nextbt).performClick();
        Intent r = next(f);
        assertEquals(Member_FindPwd_Result.class.getName(), r.getComponent().getClassName());
        Activity res = Robolectric.buildActivity(Member_FindPwd_Result.class, r).setup().get();
        ListView rl = res.findViewById(R.id.list);
        String rows = "";
        for (int i = 0; i < rl.getAdapter().getCount(); i++) rows += TestSupport.texts(rl.getAdapter().getView(i, null, rl));
        // The recovered user name must appear as a label and value pair in some row of the result
        // list.
        assertTrue(rows, rows.contains("[用户名, zhangsan2026]"));
    }
}
