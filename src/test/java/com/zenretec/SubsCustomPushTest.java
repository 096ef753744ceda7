/*
 * Tests custom exam push: picking an exam and its services on AddDingZhi and ChooseService,
 * submitting a name and card number on DingZhi_Submit, then managing the result on DingZhiManage
 * and its message list. Each screen is opened from the intent the previous one started. Results
 * are checked on screen and also by reading the server's JSON APIs with the session token. A
 * choice travels as an events string: the exam id, the exam name and then the chosen service ids,
 * joined by commas.
 */
package com.zenretec;

import static com.zenretec.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenretec.dingzhi.AddDingZhi;
import com.zenretec.dingzhi.AddDingZhi_SelectKs;
import com.zenretec.dingzhi.ChooseService;
import com.zenretec.dingzhi.DingZhiListFragment;
import com.zenretec.dingzhi.DingZhiManage;
import com.zenretec.dingzhi.DingZhi_Submit;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.R;
import com.zenretec.stub.StubServer;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Custom exam push: an exam's services are registered with the server, listed, read and removed. */
@RunWith(KsbTestRunner.class)
public class SubsCustomPushTest {
    /**
     * Shared site intent. The one test that adds extras copies it first with new Intent(SITE), so
     * those extras do not reach this static.
     */
    private static final Intent SITE = new Intent().putExtra("appid", "SITE-5101");

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Fetches path from the address StubServer.start() returns and parses the body as a JSON
     * object; the tests read its data array.
     */
    private static JSONObject get(String path) throws Exception {
        return JSON.parseObject(TestSupport.get(StubServer.start() + path));
    }

    @Test
    public void chosenExamAndServicesAreRegisteredAndListed() throws Exception {
        SubsTestSupport.login("zhangsan");
        KSBApp.getApp().setsoftapptag(0); // as DingZhiManage's add button leaves it
        AddDingZhi exams = open(AddDingZhi.class, SITE);
        GridView grid = exams.findViewById(R.id.gridView1);
        // Three grid children mean the exam categories have loaded and been laid out.
        TestSupport.waitFor(() -> grid.getChildCount() == 3);
        SubsTestSupport.tapText(grid, "公务员考试");
        ChooseService services = open(ChooseService.class, shadowOf(exams).getNextStartedActivity());
        ListView rows = services.findViewById(R.id.lv);
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 9);
        // Each tap toggles a row. Here both rows start unselected, while in the next test the same
        // tap on a preselected row drops it.
        SubsTestSupport.tapText(rows, "考试动态");
        SubsTestSupport.tapText(rows, "考试报名");
        services.findViewById(R.id.submit).performClick();
        DingZhi_Submit submit = open(DingZhi_Submit.class, shadowOf(services).getNextStartedActivity());
        ((EditText) submit.findViewById(R.id.username)).setText("张三");
        ((EditText) submit.findViewById(R.id.idcard)).setText("510101199001011234");
        submit.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(submit::isFinishing);
        assertEquals("定制成功！", ShadowToast.getTextOfLatestToast());
        String session = LmqTools.getSessionToken(submit);
        // One entry: exam 10, its name, and service ids 1 and 2 for the two rows tapped.
        assertEquals("[\"10,公务员考试,1,2\"]",
                get("api/userevents?session=" + session + "&appid=SITE-5101").getJSONArray("data").toJSONString());

        DingZhiManage manage = open(DingZhiManage.class, shadowOf(submit).getNextStartedActivity());
        ListView mine = manage.findViewById(R.id.lv);
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(mine, "公务员考试") != null);
    }

    @Test
    public void aPreselectedServiceTappedWhenManagedIsDropped() {
        // Opens ChooseService in manage mode with services 1 and 2 already chosen, with no login
        // or server registration needed.
        Intent it = new Intent(SITE).putExtra("ksid", "10").putExtra("ksname", "公务员考试").putExtra("isManage", true)
                .putExtra("selecteditems", new String[] {"1", "2"});
        ChooseService services = open(ChooseService.class, it);
        ListView rows = services.findViewById(R.id.lv);
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 9);
        SubsTestSupport.tapText(rows, "考试动态");
        services.findViewById(R.id.submit).performClick();
        // Tapping 考试动态 removed id 1 and left 2. Together with the first test, where tapping it and
        // 考试报名 from nothing gave 1,2, this shows that row carries id 1.
        assertEquals("10,公务员考试,2", shadowOf(services).getNextStartedActivity().getStringExtra("events"));
    }

    @Test
    public void servicesMessagesAreReadAndDeletedAndTheServiceRemoved() throws Exception {
        SubsTestSupport.login("zhangsan");
        String session = LmqTools.getSessionToken(RuntimeEnvironment.getApplication());
        get("api/registerpush?appid=SITE-5101&session=" + session + "&events="
                + URLEncoder.encode("10,公务员考试,2,4", "UTF-8") + "&idcard=510101199001011234&name=x");
        DingZhiManage manage = open(DingZhiManage.class, SITE);
        ListView mine = manage.findViewById(R.id.lv);
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(mine, "公务员考试") != null);
        SubsTestSupport.tapText(mine, "公务员考试");

        DingZhiListFragment messages = open(DingZhiListFragment.class, shadowOf(manage).getNextStartedActivity());
        ListView log = messages.findViewById(R.id.lv);
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(log, "公务员考试网上报名将于12月20日开始") != null);
        assertTrue(SubsTestSupport.rowWith(log, "公务员考试缴费截止12月28日") != null);
        messages.findViewById(R.id.manage).performClick();
        // The manage button puts the list into edit mode, which shows as rows carrying the 删除
        // text.
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(log, "删除") != null);
        SubsTestSupport.rowWith(log, "公务员考试缴费截止12月28日").findViewById(R.id.item_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(log, "公务员考试缴费截止12月28日") == null);
        assertEquals(1, get("api/pushlog?appid=SITE-5101&examid=10&session=" + session).getJSONArray("data").size());

        manage.findViewById(R.id.manage).performClick();
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(mine, "删除") != null);
        SubsTestSupport.rowWith(mine, "删除").findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Once the last service is removed, the list's adapter becomes null rather than an empty
        // adapter.
        TestSupport.waitFor(() -> mine.getAdapter() == null);
        assertEquals(0, get("api/userevents?session=" + session + "&appid=SITE-5101").getJSONArray("data").size());
        assertNull(SubsTestSupport.rowWith(mine, "公务员考试"));
    }

    @Test
    public void aCategoryWithChildrenOpensItsSubExamsWhoseSearchNarrowsByTitleAndThePickGoesToTheServices() {
        DingZhiManage manage = open(DingZhiManage.class, SITE);
        manage.findViewById(R.id.add).performClick();
        AddDingZhi exams = open(AddDingZhi.class, shadowOf(manage).getNextStartedActivity());
        GridView grid = exams.findViewById(R.id.gridView1);
        TestSupport.waitFor(() -> grid.getChildCount() == 3);
        SubsTestSupport.tapText(grid, "会计考试");
        // 会计考试 has children, so the tap opens the sub-exam picker instead of ChooseService. Its
        // two rows narrow to one after a search for 初级.
        AddDingZhi_SelectKs pick = open(AddDingZhi_SelectKs.class, shadowOf(exams).getNextStartedActivity());
        ListView rows = pick.findViewById(R.id.lv);
        assertEquals(2, rows.getAdapter().getCount());
        ((EditText) pick.findViewById(R.id.searchbar_keyword)).setText("初级");
        pick.findViewById(R.id.searchbar_searchbt).performClick();
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        SubsTestSupport.tapText(rows, "初级会计职称");
        Intent next = shadowOf(pick).getNextStartedActivity();
        // The picked sub-exam's id and name, and the site appid, are handed on to the next screen.
        assertEquals("31", next.getStringExtra("ksid"));
        assertEquals("初级会计职称", next.getStringExtra("ksname"));
        assertEquals("SITE-5101", next.getStringExtra("appid"));
    }
}
