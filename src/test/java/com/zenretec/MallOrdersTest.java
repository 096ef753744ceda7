/*
 * Checks a new user's mall orders as the order screens show them and as the server stores them.
 * orderids reads order numbers for one status straight from the server, so each step is confirmed
 * both on screen and on the server. One test confirms an open order, reviews it and deletes it.
 * Another adds 23 comments and pages through them.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.Shopping_Comment;
import com.zenretec.order.OrderListFragment;
import com.zenretec.order.Order_Info;
import com.zenretec.order.Order_PingJia;
import com.zenretec.order.Shopping_Pingjia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** My orders by status; confirm and remove change them on the server; a review shows in the comments. */
@RunWith(KsbTestRunner.class)
public class MallOrdersTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Joins the order numbers of one status with spaces, e.g. "KS009001 KS009002", and returns ""
     * when there are none.
     */
    private static String orderids(String cookie, String status) {
        JSONArray data = MallTestSupport.call("exam/myorders?status=" + status, cookie).getJSONArray("data");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < data.size(); i++) b.append(data.getJSONObject(i).getString("orderid")).append(' ');
        return b.toString().trim();
    }

    @Test
    public void ordersAreListedByStatusConfirmedReviewedAndRemoved() {
        String cookie = MallTestSupport.login();
        OrderListFragment orders = Robolectric.buildActivity(OrderListFragment.class).setup().get();
        // Pages 0 and 1 of the fragment manager hold the open and the finished order lists.
        java.util.List<Fragment> pages = orders.getSupportFragmentManager().getFragments();
        ListView open = pages.get(0).getView().findViewById(R.id.list);
        MallTestSupport.row(open, 0);
        // A fresh user's open list shows KS009001 but not KS009002.
        assertTrue(TestSupport.texts(open).toString(), TestSupport.texts(open).contains("订单号:KS009001"));
        assertFalse(TestSupport.texts(open).contains("订单号:KS009002"));

        MallTestSupport.row(open, 0).findViewById(R.id.item_sure).performClick();
        // After confirming, status "2" must list both numbers and status "1" none, so the order
        // moved rather than being copied.
        TestSupport.waitFor(() -> orderids(cookie, "2").equals("KS009001 KS009002"));
        assertEquals("", orderids(cookie, "1"));

        ListView done = pages.get(1).getView().findViewById(R.id.list);
        // The row is fetched anew on every poll, because the finished list reloads after the
        // confirm.
        TestSupport.waitFor(() -> TestSupport.texts(MallTestSupport.row(done, 0)).contains("订单号:KS009001"));
        MallTestSupport.row(done, 0).findViewById(R.id.item_pingjia).performClick();
        // The fragment's screen start is recorded on its host activity, so the intent is read from
        // orders.
        Order_PingJia items = MallTestSupport.start(MallTestSupport.next(orders));
        MallTestSupport.tapRow((ListView) items.findViewById(R.id.list), 0);
        Shopping_Pingjia review = MallTestSupport.start(MallTestSupport.next(items));
        ((EditText) review.findViewById(R.id.content)).setText("很实用的教材");
        review.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(review::isFinishing);
        // The review is expected among the comments of goods "102" with goodstype "1".
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Shopping_Comment.class);
        it.putExtra("id", "102");
        it.putExtra("goodstype", "1");
        Shopping_Comment comments = Robolectric.buildActivity(Shopping_Comment.class, it).setup().get();
        ListView lv = comments.findViewById(R.id.lv3);
        MallTestSupport.row(lv, 0);
        assertTrue(TestSupport.texts(lv).contains("很实用的教材"));

        // Row 1 of the finished list opens the order screen that offers deletion.
        MallTestSupport.tapRow(done, 1);
        Order_Info info = MallTestSupport.start(MallTestSupport.next(orders));
        info.findViewById(R.id.deleteorder).performClick();
        AlertDialog confirm = MallTestSupport.alert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After deletion, status "3" on the server lists exactly KS009001.
        TestSupport.waitFor(() -> orderids(cookie, "3").equals("KS009001"));
    }

    @Test
    public void moreCommentsAddOnlyTheNextPage() {
        String cookie = MallTestSupport.login();
        // 23 comments are created straight on the server, one more page than the 20 the screen
        // first shows.
        for (int i = 1; i <= 23; i++) MallTestSupport.call("exam/AddComment?id=131&goodstype=1&content=c" + i, cookie);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Shopping_Comment.class);
        it.putExtra("id", "131");
        it.putExtra("goodstype", "1");
        Shopping_Comment comments = Robolectric.buildActivity(Shopping_Comment.class, it).setup().get();
        ListView lv = comments.findViewById(R.id.lv3);
        java.util.function.IntSupplier rows = () -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
        MallTestSupport.row(lv, 19); // the end of the list is shown, so its OnLoadMoreListener calls loadData(1)
        // The first load holds exactly 20 comment rows.
        assertEquals(20, rows.getAsInt());
        TestSupport.waitFor(() -> rows.getAsInt() > 20);
        java.util.Set<Object> contents = new java.util.HashSet<>();
        // Only Map items are counted, which skips header and footer rows.
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof java.util.Map) contents.add(((java.util.Map<?, ?>) lv.getItemAtPosition(i)).get("content"));
        }
        assertEquals(23, rows.getAsInt());
        // 23 distinct contents prove the next page added the last 3 comments without repeating the
        // first page.
        assertEquals(23, contents.size());
    }
}
