/*
 * Covers the mall's browsing screens: the mall tab inside AppHome_New, category and goods lists
 * with paging, keyword search, and the goods detail with its favourite, cart, comment and
 * description actions. Screens are reached by building an activity, reading the intent it starts
 * with MallTestSupport.next, and starting that. Waits poll on UI state because the data comes from
 * background requests. Several tests check server state with MallTestSupport.call and inCart using
 * the login cookie, so a screen passes only if the server changed too. One test replaces the
 * AsyncTask executor to deliver replies after a rotation.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.home.AppHome_New;
import com.zenretec.home.ShoppingFragment2;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.ExamItemDetail;
import com.zenretec.ksb.shopping.ExamList;
import com.zenretec.ksb.shopping.Shopping_Comment;
import com.zenretec.ksb.shopping.Shopping_FenLei;
import com.zenretec.ksb.shopping.Shopping_List;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfo;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfoForId11111;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfo_Content;
import com.zenretec.ksb.shopping.Shopping_Search;
import com.zenretec.lianxi.LianXi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** The mall tab, browsing categories and goods, searching, and the goods detail. */
@RunWith(KsbTestRunner.class)
public class MallBrowseTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void mallTabShowsGoodsBannersAndTheUsersCartCount() {
        String cookie = MallTestSupport.login();
        // The cart gets two rows with quantities 1 and 3. The badge must show their sum, 4, so it
        // counts items rather than rows.
        MallTestSupport.call("exam/addtoshopcar?id=101&goodstype=1&quantity=1", cookie);
        MallTestSupport.call("exam/addtoshopcar?id=201&goodstype=2&quantity=3", cookie);
        AppHome_New home = Robolectric.buildActivity(AppHome_New.class).setup().get();
        home.findViewById(R.id.home_tab_2).performClick();
        View tab = null;
        // The mall tab's view is found by scanning the fragment manager for the ShoppingFragment2
        // after the tab click. The loop keeps the last match.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShoppingFragment2) tab = f.getView();
        }
        TextView badge = tab.findViewById(R.id.badeagetext);
        // The badge stays hidden until the cart count arrives, so the wait is on its visibility.
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("4", badge.getText().toString());
        ListView lv = tab.findViewById(R.id.lv);
        // Row 2 of the tab's list holds goods, and row 0 holds the banner pager, with two banners
        // here.
        View goods = MallTestSupport.row(lv, 2);
        assertTrue(TestSupport.texts(goods).toString(), TestSupport.texts(goods).containsAll(Arrays.asList("行测教材", "初级会计实务")));
        ViewPager banners = MallTestSupport.row(lv, 0).findViewById(R.id.guidePages);
        assertEquals(2, banners.getAdapter().getCount());
    }

    @Test
    public void mallListArrivingAfterARotationLandsWithoutACrash() {
        List<Runnable> held = new ArrayList<>(); // the mall tab's list and ad requests; the others run at once
        // Every AsyncTask goes through this executor. It walks the calling thread's stack, and |=
        // marks a match if any frame is ShoppingFragment2's asyncgetList or asyncgetAdList. Only
        // those tasks are held; all others go to the normal thread pool so the rest of the home
        // screen loads.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            boolean list = false;
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                list |= e.getClassName().equals(ShoppingFragment2.class.getName())
                        && (e.getMethodName().equals("asyncgetList") || e.getMethodName().equals("asyncgetAdList"));
            }
            if (list) held.add(r);
            else AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        });
        ActivityController<AppHome_New> home = Robolectric.buildActivity(AppHome_New.class).setup();
        ListView lv = null;
        // The list view is taken from the fragment before recreate, so it belongs to the activity
        // that is then destroyed.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ShoppingFragment2) lv = f.getView().findViewById(R.id.lv);
        }
        home.recreate(); // rotated before the mall list arrived
        held.forEach(Runnable::run); // here, so that a request that throws fails the test
        ListView detached = lv;
        // The held replies land on that old list. The test passes once its adapter is set and
        // nothing has thrown.
        TestSupport.waitFor(() -> detached.getAdapter() != null);
    }

    @Test
    public void categoriesListGoodsPageByPageAndARowOpensTheGoods() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), LianXi.class);
        it.putExtra("tag", 1);
        it.putExtra("typeid", "1");
        it.putExtra("title", "教材");
        it.putExtra("method", "books");
        LianXi lianxi = Robolectric.buildActivity(LianXi.class, it).setup().get();
        GridView grid = lianxi.findViewById(R.id.gridView1);
        // The grid counts as ready only when its adapter is set and both category views exist.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals("[公务员, 会计]", TestSupport.texts(grid).toString());
        // Tapping the first category starts Shopping_FenLei with that category's subcategories.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Shopping_FenLei fenlei = MallTestSupport.start(MallTestSupport.next(lianxi));
        ListView cats = fenlei.findViewById(R.id.examlist);
        MallTestSupport.row(cats, 1);
        assertEquals("[行测, 申论]", TestSupport.texts(cats).toString());
        MallTestSupport.tapRow(cats, 0);

        Intent listIntent = MallTestSupport.next(fenlei);
        assertEquals(Shopping_List.class.getName(), listIntent.getComponent().getClassName());
        Shopping_List list = MallTestSupport.start(listIntent);
        ListView goods = list.findViewById(R.id.lv);
        MallTestSupport.row(goods, 19);
        // Header and footer views are subtracted, so 20 counts goods rows alone: the first page.
        assertEquals(20, goods.getAdapter().getCount() - goods.getHeaderViewsCount() - goods.getFooterViewsCount());
        // Selecting the last position scrolls to the end, which loads the next page. The total
        // reaches 22, so page two adds 2 goods.
        goods.setSelection(goods.getCount() - 1);
        TestSupport.waitFor(() -> goods.getAdapter().getCount() - goods.getHeaderViewsCount() - goods.getFooterViewsCount() == 22);
        // Tapping a row's image, not the row itself, opens ExamItemDetail.
        MallTestSupport.row(goods, 0).findViewById(R.id.exam_img).performClick();
        Intent detail = MallTestSupport.next(list);
        assertEquals(ExamItemDetail.class.getName(), detail.getComponent().getClassName());

        fenlei.goShop("books", "0", "11", "行测"); // the legacy list of the same goods: 更多 adds page 2
        ExamList legacy = MallTestSupport.start(MallTestSupport.next(fenlei));
        ListView rows = legacy.findViewById(R.id.examlist);
        // Position 20 follows the 20 goods of page one, which is where the footer sits. It is
        // selected first so that its view exists.
        rows.setSelection(20);
        MallTestSupport.row(rows, 20).performClick(); // the footer, 更多
        TestSupport.waitFor(() -> rows.getAdapter().getCount() > 21);
        // After page two the adapter holds 23 entries: 22 goods plus the footer. Index 21 is the
        // last goods row.
        assertEquals(23, rows.getAdapter().getCount());
        assertEquals("行测专项练习21", ((HashMap<?, ?>) rows.getAdapter().getItem(21)).get("name"));
    }

    @Test
    public void searchShowsTheServersMatchesForTheKeyword() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Shopping_Search.class);
        it.putExtra("typeid", "1");
        it.putExtra("examid", "0");
        it.putExtra("method", "books");
        it.putExtra("keyword", "申论");
        Shopping_Search search = Robolectric.buildActivity(Shopping_Search.class, it).setup().get();
        GridView grid = search.findViewById(R.id.gridview);
        // The wait ends as soon as any result is present, and the count is then checked to be
        // exactly 1.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        // The grid is measured and laid out by hand so it creates child views before their texts
        // are read.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertTrue(TestSupport.texts(grid).contains("申论教材"));
    }

    @Test
    public void goodsWhoseDetailFailedIgnoreTapsOnTheirNameImageAndBuy() {
        MallTestSupport.login();
        HashMap<String, Object> info = new HashMap<>();
        // Goods 999 has no detail on the server, so both detail screens show a failure toast.
        // After that, taps on the name, image and buy must start nothing.
        info.put("id", 999);
        info.put("goodstype", "1");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Shopping_List_ItemInfo.class).putExtra("info", info);
        Intent legacy = new Intent(RuntimeEnvironment.getApplication(), Shopping_List_ItemInfoForId11111.class)
                .putExtra("id", "999").putExtra("goodtype", "1");
        for (Intent i : Arrays.asList(it, legacy)) {
            // Resetting clears the toast count between the two loops. Without it, the first
            // screen's toast would end the second wait early.
            ShadowToast.reset();
            android.app.Activity detail = MallTestSupport.start(i);
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0); // the failed detail load
            for (int id : new int[] {R.id.exam_name, R.id.exam_img, R.id.shopping_item_buy}) detail.findViewById(id).performClick();
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    @Test
    public void goodsDetailTogglesFavouriteAddsToCartListsCommentsAndOpensItsDescription() {
        String cookie = MallTestSupport.login();
        HashMap<String, Object> info = new HashMap<>();
        info.put("id", 101);
        info.put("goodstype", "1");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Shopping_List_ItemInfo.class);
        it.putExtra("info", info);
        Shopping_List_ItemInfo detail = Robolectric.buildActivity(Shopping_List_ItemInfo.class, it).setup().get();
        TextView name = detail.findViewById(R.id.exam_name);
        // The name is filled only when the detail arrives, so its text is the readiness signal.
        TestSupport.waitFor(() -> name.getText().toString().equals("行测教材"));
        ListView preview = detail.findViewById(R.id.lv);
        MallTestSupport.row(preview, 1);
        assertTrue(TestSupport.texts(preview).contains("内容全面，讲解清楚。"));

        TextView fav = detail.findViewById(R.id.shopping_item_shoucang);
        // Each favourite tap flips the label and the server's userfav list: the first tap adds
        // 101, the second leaves the list empty.
        fav.performClick();
        TestSupport.waitFor(() -> fav.getText().toString().equals("已收藏"));
        assertEquals(101, MallTestSupport.call("exam/userfav", cookie).getJSONArray("data").getJSONObject(0).getIntValue("id"));
        fav.performClick();
        TestSupport.waitFor(() -> fav.getText().toString().equals("收藏"));
        assertTrue(MallTestSupport.call("exam/userfav", cookie).getJSONArray("data").isEmpty());

        TextView badge = detail.findViewById(R.id.badeagetext);
        // One add-to-cart tap puts 1 of goods 101 in the server cart and shows 1 on the badge.
        detail.findViewById(R.id.shopping_item_addcar).performClick();
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals(1, MallTestSupport.inCart(cookie, 101));

        detail.findViewById(R.id.pinglun).performClick();
        Shopping_Comment comments = MallTestSupport.start(MallTestSupport.next(detail));
        ListView lv = comments.findViewById(R.id.lv3);
        // Row 2 of Shopping_Comment's list is requested before reading, and one of its texts is
        // the checked comment.
        MallTestSupport.row(lv, 2);
        assertTrue(TestSupport.texts(lv).contains("题目偏难。"));

        // Tapping the name opens the description page, which is filled through
        // loadDataWithBaseURL. The detail screen stays open underneath.
        name.performClick();
        Intent content = MallTestSupport.next(detail);
        assertEquals(Shopping_List_ItemInfo_Content.class.getName(), content.getComponent().getClassName());
        Shopping_List_ItemInfo_Content page = MallTestSupport.start(content);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.content));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("言语理解"));
        assertFalse(detail.isFinishing());
    }
}
