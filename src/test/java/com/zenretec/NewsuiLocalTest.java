/*
 * Tests for the favourites screen (NewsShoucang) and the browsing-history screen
 * (NewsHistoryList_Delete), run under Robolectric against the stub server. Each test seeds
 * DataBase with rows built by news(), opens the activity, and checks row order and the intent a
 * row click starts. It then removes a row through delete() and opens a fresh DataBase to check
 * what was kept. Goods favourites are added on the server with a mall login cookie, and their
 * removal is checked against the server's userfav list rather than the local database.
 */
package com.zenretec;

import static com.zenretec.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zenretec.ksb.R;
import com.zenretec.member.NewsHistoryList_Delete;
import com.zenretec.news.AllNewsContent;
import com.zenretec.tool.DataBase;
import com.zenretec.ui.NewsShoucang;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Favourites (news in DataBase, goods on the server) and browsing history, each removable. */
@RunWith(KsbTestRunner.class)
public class NewsuiLocalTest {
    /**
     * Application context shared by every DataBase the tests open, so each seeding and checking
     * step reads and writes the same local store.
     */
    final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before each test. Its return value serves elsewhere as the server base URL and is
        // not needed here.
        TestSupport.server();
    }

    /**
     * Builds one news row with the keys that insertNL and insertNL_history are given here.
     * shareurl and appid are left empty, and the description is derived from the title, so the
     * title "X" gives "X摘要".
     */
    static HashMap<String, Object> news(String id, String title, String createdon) {
        HashMap<String, Object> n = new HashMap<>();
        n.put("id", id);
        n.put("title", title);
        n.put("shareurl", "");
        n.put("createdon", createdon);
        n.put("description", title + "摘要");
        n.put("appid", "");
        return n;
    }

    /** Swipes row i open, presses its delete button and confirms in the sheet. */
    static void delete(ListView lv, int i, int button) {
        // The ListView's adapter positions include header views, so item i is at i plus the header
        // count; with one header, row 0 is position 1. Passing a null convertView builds a fresh
        // row, and the click reaches the listener bound in getView.
        lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv).findViewById(button).performClick();
        // The confirmation sheet is taken to be the most recently shown dialog; its entry labelled
        // "删除" is clicked to confirm.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
    }

    @Test
    public void favouritesListNewsAndGoodsAndARemovedOneStaysRemoved() {
        DataBase db = new DataBase(c);
        db.open();
        // Two favourites, each with body content; 1002 has the later createdon, so it is expected
        // in row 0.
        db.insertNL(news("1001", "绵阳公务员考试报名入口开通", "2030-03-30 10:00:00"));
        db.insertNC("1001", "<p>正文一</p>", "");
        db.insertNL(news("1002", "全国事业单位公开招聘公告", "2030-03-30 11:00:00"));
        db.insertNC("1002", "<p>正文二</p>", "");
        db.close();
        String cookie = MallTestSupport.login();
        // A goods favourite (id 101, goodstype 1) exists only on the server, under the logged-in
        // cookie.
        MallTestSupport.call("exam/Addfav?id=101&goodstype=1", cookie);

        NewsShoucang s = Robolectric.buildActivity(NewsShoucang.class, new Intent()).setup().get();
        ListView lv = s.findViewById(R.id.lv);
        TestSupport.waitFor(() -> NewsuiCategoryTest.rows(lv) == 2);
        assertTrue(NewsuiCategoryTest.row(lv, 0).contains("全国事业单位公开招聘公告"));
        // Position 1 past the headers is the second row, 1001; the opened article is flagged as
        // coming from favourites through isshoucang.
        lv.performItemClick(null, 1 + lv.getHeaderViewsCount(), 1);
        Intent open = TestSupport.next(s);
        assertEquals(AllNewsContent.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isshoucang", false));
        // Removes row 0, which is 1002, the newer item.
        delete(lv, 0, R.id.delete_action);
        TestSupport.waitFor(() -> NewsuiCategoryTest.rows(lv) == 1);

        // Switches to the goods tab, whose rows live in a separate ListView.
        s.findViewById(R.id.shoucang_shopping).performClick();
        ListView goods = s.findViewById(R.id.list);
        TestSupport.waitFor(() -> NewsuiCategoryTest.rows(goods) == 1);
        assertTrue(NewsuiCategoryTest.row(goods, 0).contains("行测教材"));
        delete(goods, 0, R.id.item_delete);
        // Goods removal goes to the server, so the test polls userfav until its data array is
        // empty.
        TestSupport.waitFor(() -> MallTestSupport.call("exam/userfav", cookie).getJSONArray("data").isEmpty());

        DataBase after = new DataBase(c);
        after.open();
        // Only the deleted news row is gone locally; 1001 is still stored.
        assertFalse(after.queryHasNL("1002", ""));
        assertTrue(after.queryHasNL("1001", ""));
        after.close();
        // A new activity instance re-reads the database, proving the deletion persisted beyond the
        // first screen's in-memory list.
        NewsShoucang again = Robolectric.buildActivity(NewsShoucang.class, new Intent()).setup().get();
        ListView lv2 = again.findViewById(R.id.lv);
        TestSupport.waitFor(() -> NewsuiCategoryTest.rows(lv2) == 1);
        assertTrue(NewsuiCategoryTest.row(lv2, 0).contains("绵阳公务员考试报名入口开通"));
    }

    @Test
    public void favouritesShownAgainAfterALoadMoreStartAtTheFirstPage() {
        DataBase db = new DataBase(c);
        db.open();
        // Seeds 21 favourites: i from 10 to 30 gives ids 1010 to 1030 and days 10 to 30, so "收藏30"
        // is the newest.
        for (int i = 10; i < 31; i++) db.insertNL(news("10" + i, "收藏" + i, "2030-03-" + i + " 10:00:00"));
        db.close();
        ActivityController<NewsShoucang> s = Robolectric.buildActivity(NewsShoucang.class, new Intent()).setup();
        ListView lv = s.get().findViewById(R.id.lv);
        // The first load shows 20 of the 21 rows.
        TestSupport.waitFor(() -> NewsuiCategoryTest.rows(lv) == 20);
        // loadData(1) is called directly to stand for the list's load-more; it adds the 21st row.
        s.get().loadData(1); // the list's load-more
        TestSupport.waitFor(() -> NewsuiCategoryTest.rows(lv) == 21);
        s.pause().resume(); // back from an opened favourite
        // Waits until the row count moves away from 21 after resume, then asserts it is exactly
        // 20, with the newest row on top. The list must be reloaded from the first page, not left
        // at its extended length.
        TestSupport.waitFor(() -> lv.getAdapter() != null && NewsuiCategoryTest.rows(lv) != 21);
        assertEquals(20, NewsuiCategoryTest.rows(lv));
        assertTrue(NewsuiCategoryTest.row(lv, 0).contains("收藏30"));
    }

    @Test
    public void historyListsReadArticlesNewestFirstAndDeletingOneLeavesTheFavourite() {
        DataBase db = new DataBase(c);
        db.open();
        // History holds 1001 and 1003. 1003 is also a favourite with body content, so deleting it
        // from history must not touch that record.
        db.insertNL_history(news("1001", "绵阳公务员考试报名入口开通", "2030-03-30 10:00:00"));
        db.insertNL_history(news("1003", "成都职称计算机考试报名通知", "2030-03-30 12:00:00"));
        db.insertNL(news("1003", "成都职称计算机考试报名通知", "2030-03-30 12:00:00"));
        db.insertNC("1003", "<p>正文三</p>", "");
        db.close();

        NewsHistoryList_Delete h = Robolectric.buildActivity(NewsHistoryList_Delete.class, new Intent()).setup().get();
        ListView lv = h.findViewById(R.id.lv);
        TestSupport.waitFor(() -> NewsuiCategoryTest.rows(lv) == 2);
        assertTrue(NewsuiCategoryTest.row(lv, 0).contains("成都职称计算机考试报名通知"));
        // Position equal to the header count is the first item, the newer 1003.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent open = TestSupport.next(h);
        // The opened article receives the whole row list as "source" plus the tapped position as
        // "index"; the entry at that index must be 1003.
        assertEquals("1003", ((HashMap<?, ?>) ((List<?>) open.getSerializableExtra("source")).get(open.getIntExtra("index", -1))).get("id"));
        delete(lv, 0, R.id.delete_action);
        // Asserted at once with no wait, so the history row is expected to leave the list
        // synchronously.
        assertEquals(1, NewsuiCategoryTest.rows(lv));

        DataBase after = new DataBase(c);
        after.open();
        // The history query now returns one row, while the favourite 1003 and its body stay
        // intact.
        assertEquals(1, after.queryNLLimitData_history(20, 1).size());
        assertTrue(after.queryHasNL("1003", ""));
        assertEquals("<p>正文三</p>", after.queryNCContent("1003", ""));
        after.close();
    }
}
