/*
 * Runs the legacy shop end to end for a freshly registered user. A goods map opens ExamItemDetail,
 * buying adds it to the local cart, and ShoppingCar2 leads to SureOrder. There the address comes
 * back from a result screen, and an invoice title is typed before submitting. The same detail
 * screen then buys again through AddOrder. Each order's invoice title is checked on the server
 * through fptitle, using the cookie from MallTestSupport.login. The other tests cover refused
 * empty counts, category search and its back rows, and the cart editor's count.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenretec.fragment.ShoppingFragment;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.AddOrder;
import com.zenretec.ksb.shopping.EditShoppingCar;
import com.zenretec.ksb.shopping.ExamItemDetail;
import com.zenretec.ksb.shopping.ExamList;
import com.zenretec.ksb.shopping.MyOrder;
import com.zenretec.ksb.shopping.OrderInfo;
import com.zenretec.ksb.shopping.ShoppingCar2;
import com.zenretec.ksb.shopping.SureOrder;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The legacy shop keeps a local cart, places the order on the shop server (both checkouts) and lists it. */
@RunWith(KsbTestRunner.class)
public class MallLegacyTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void legacyShopKeepsTheLocalCartAndPlacesAndListsTheOrder() {
        // The returned cookie identifies this user to the server, so fptitle later reads this
        // user's orders only.
        String cookie = MallTestSupport.login();
        // and through the Login screen, whose answer sets the cookie (KSBApp.cookies) that AddOrder sends
        TestSupport.waitFor(TestSupport.logIn(Login.class, LmqTools.getLoginUserName(RuntimeEnvironment.getApplication()), "123456")::isFinishing);
        // Passed as a Serializable extra under "exam"; shopprice 46.40 is the figure the total at
        // SureOrder is built from.
        HashMap<String, Object> exam = new HashMap<>();
        exam.put("id", 101);
        exam.put("name", "行测教材");
        exam.put("price", "58.00");
        exam.put("shopprice", "46.40");
        exam.put("image", "g101.jpg");
        exam.put("description", "行测");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ExamItemDetail.class);
        it.putExtra("exam", exam);
        ExamItemDetail detail = Robolectric.buildActivity(ExamItemDetail.class, it).setup().get();
        // The detail activity is kept, because the second checkout taps the same buy button again.
        detail.findViewById(R.id.exam_buy).performClick();
        assertEquals("添加成功！", shadowOf(MallTestSupport.alert()).getTitle().toString());

        ShoppingCar2 car = Robolectric.buildActivity(ShoppingCar2.class).setup().get();
        ListView cart = car.findViewById(R.id.prolist);
        // Waits until row 0 is laid out, so the text check below does not read an empty list.
        MallTestSupport.row(cart, 0);
        assertTrue(TestSupport.texts(cart).toString(), TestSupport.texts(cart).toString().contains("行测教材"));
        car.findViewById(R.id.submit).performClick();
        // next pops the started intent and start builds the activity it names, here SureOrder with
        // the cart the car screen sent.
        SureOrder sure = MallTestSupport.start(MallTestSupport.next(car));
        sure.findViewById(R.id.address).performClick();
        // The request intent is kept, because giveBack needs it to match the result to the caller.
        Intent request = MallTestSupport.next(sure);
        Activity address = MallTestSupport.start(request);
        ((EditText) address.findViewById(R.id.useraddress)).setText("李四,四川省成都市人民南路1号,13912345678");
        address.findViewById(R.id.submit).performClick();
        // Without handing the result back, SureOrder would never receive the typed address.
        MallTestSupport.giveBack(sure, request, address);
        TextView ship = sure.findViewById(R.id.shiptext);
        // The total is only read once the shipping text is filled; before that it would not yet
        // include the 10.00 fee.
        TestSupport.waitFor(() -> ship.getText().length() > 0);
        assertEquals("56.40", ((TextView) sure.findViewById(R.id.totalmoney)).getText().toString()); // shopprice 46.40 + 快递 10.00
        // Turns the invoice on, so the title typed next is sent with the order.
        sure.findViewById(R.id.fp).performClick();
        TestSupport.type(sure, R.id.fapiaomes, "成都某某公司");
        sure.findViewById(R.id.submit).performClick();

        OrderInfo info = MallTestSupport.start(MallTestSupport.next(sure));
        String orderid = ((TextView) info.findViewById(R.id.orderid)).getText().toString();
        assertTrue(orderid, orderid.contains("KS"));
        // Confirms the typed invoice title reached the server for this exact order.
        assertEquals("成都某某公司", fptitle(cookie, orderid));
        MyOrder orders = Robolectric.buildActivity(MyOrder.class).setup().get();
        ListView lv = orders.findViewById(R.id.orderlist);
        MallTestSupport.row(lv, 0);
        // The regex keeps only "KS" and its digits, e.g. "订单号:KS009001" becomes "KS009001", so the
        // row may carry any label around the number.
        assertTrue(TestSupport.texts(lv).toString(), TestSupport.texts(lv).toString().contains(orderid.replaceAll(".*(KS\\d+).*", "$1")));

        // Second checkout: the same buy dialog's negative button leads straight to AddOrder
        // instead of the cart.
        detail.findViewById(R.id.exam_buy).performClick();
        MallTestSupport.alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 去付款
        AddOrder add = MallTestSupport.start(MallTestSupport.next(detail));
        TextView shipprice = add.findViewById(R.id.shipprice);
        // Submitting before the shipping price loads would send an incomplete order, so the test
        // waits for it.
        TestSupport.waitFor(() -> shipprice.getText().length() > 0);
        add.findViewById(R.id.fp).performClick();
        TestSupport.type(add, R.id.fapiaomes, "绵阳某某公司");
        add.findViewById(R.id.submit).performClick();
        OrderInfo info2 = MallTestSupport.start(MallTestSupport.next(add));
        assertTrue(((TextView) info2.findViewById(R.id.orderid)).getText().toString().contains("KS"));
        // A different title from the first order shows that each order keeps its own invoice.
        assertEquals("绵阳某某公司", fptitle(cookie, ((TextView) info2.findViewById(R.id.orderid)).getText().toString()));
    }

    /** The invoice title the server stored for the user's order whose number the text shows. */
    private static String fptitle(String cookie, String orderidText) {
        // Matches by containment because the screen's order text may hold more than the bare
        // number.
        for (Object o : MallTestSupport.call("exam/myorders", cookie).getJSONArray("data")) {
            if (orderidText.contains(((JSONObject) o).getString("orderid"))) return ((JSONObject) o).getString("fptitle");
        }
        // A missing order yields null, which makes the caller's assertEquals fail.
        return null;
    }

    @Test
    public void anEmptiedCountInTheOrderFormIsRefusedAndKept() {
        // One local cart line is written directly, so AddOrder shows it without any buying step.
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        db.open();
        // The last argument is the line's count; the assertions below expect it to stay "1".
        db.insertS(101, "行测教材", "58.00", "46.40", "g101.jpg", "行测", 1);
        db.close();
        AddOrder add = Robolectric.buildActivity(AddOrder.class).setup().get();
        ListView items = add.findViewById(R.id.prolist);
        MallTestSupport.tapRow(items, 0);
        AlertDialog count = MallTestSupport.alert();
        ((EditText) count.findViewById(R.id.procount)).setText("");
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refusal is seen only as this toast, so the test polls until it appears.
        TestSupport.waitFor(() -> "请输入购买数量！".equals(ShadowToast.getTextOfLatestToast()));
        // The row still shows 1, proving the empty entry did not overwrite the count.
        assertEquals("1", ((TextView) MallTestSupport.row(items, 0).findViewById(R.id.childname2)).getText().toString());

        db.open();
        // The same maps go to SureOrder, so the check below reads the "scount" that dialog would
        // change.
        ArrayList<HashMap<String, Object>> cart = db.queryAlldataS();
        db.close();
        SureOrder sure = Robolectric.buildActivity(SureOrder.class, new Intent().putExtra("datas", cart)).setup().get();
        sure.showproDialog(0); // its count dialog has no caller; called as AddOrder's row tap calls its own
        AlertDialog sureCount = MallTestSupport.alert();
        ((EditText) sureCount.findViewById(R.id.procount)).setText("");
        sureCount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No toast is waited for here, so pending work is settled before the map is read.
        TestSupport.settle();
        assertEquals("1", cart.get(0).get("scount").toString());
    }

    @Test
    public void categoriesScreenSearchesByKeywordAndOpensAFoundCategorysGoods() {
        // The category list first shows four rows; row 3 waits for all of them.
        ShoppingFragment shop = Robolectric.buildActivity(ShoppingFragment.class).setup().get();
        ListView cats = shop.findViewById(R.id.examlist);
        MallTestSupport.row(cats, 3);
        assertEquals("[公务员, 会计, 公务员, 公务员]", TestSupport.texts(cats).toString());
        TestSupport.type(shop, R.id.keyword, "物理");
        shop.findViewById(R.id.search).performClick();
        // A keyword with no match leaves only this toast as the visible outcome.
        TestSupport.waitFor(() -> "没有相关数据！".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.type(shop, R.id.keyword, "行测");
        shop.findViewById(R.id.search).performClick();
        // The search result replaces the list with three rows, checked by name below.
        TestSupport.waitFor(() -> cats.getAdapter().getCount() == 3);
        MallTestSupport.row(cats, 2);
        assertEquals("[行测, 行测光盘, 行测网课]", TestSupport.texts(cats).toString());
        MallTestSupport.tapRow(cats, 0);
        AlertDialog menu = MallTestSupport.alert();
        // Clicks the menu item at position 1 with id 1, passing its laid-out child view.
        menu.getListView().performItemClick(menu.getListView().getChildAt(1), 1, 1); // 书籍
        Intent list = MallTestSupport.next(shop);
        assertEquals(ExamList.class.getName(), list.getComponent().getClassName());
        assertEquals("行测", list.getStringExtra("examname"));
        // The started ExamList carries the chosen category's name and its id as a string.
        assertEquals("11", list.getStringExtra("cid"));
    }

    @Test
    public void backRowsUnderASearchResultLeadBackToTheListBeforeTheSearch() {
        ShoppingFragment shop = Robolectric.buildActivity(ShoppingFragment.class).setup().get();
        ListView cats = shop.findViewById(R.id.examlist);
        MallTestSupport.row(cats, 3);
        TestSupport.type(shop, R.id.keyword, "行测");
        shop.findViewById(R.id.search).performClick();
        TestSupport.waitFor(() -> cats.getAdapter().getCount() == 3);
        MallTestSupport.tapRow(cats, 0); // 行测
        AlertDialog menu = MallTestSupport.alert();
        // Position 0 opens the sub-levels of the found category instead of its goods.
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0); // 下级菜单
        TestSupport.waitFor(() -> cats.getAdapter().getCount() == 2);
        MallTestSupport.row(cats, 1);
        assertEquals("[返回上一级, 言语理解]", TestSupport.texts(cats).toString());
        // Loops while the first row is a back row, so the test holds however many levels lie
        // between the sub-list and the original list.
        while ("返回上一级".equals(((HashMap<?, ?>) cats.getAdapter().getItem(0)).get("name"))) {
            Object shown = cats.getAdapter();
            MallTestSupport.tapRow(cats, 0);
            // Waits for a new adapter object; without it the loop would reread the old adapter and
            // tap the same back row twice.
            TestSupport.waitFor(() -> cats.getAdapter() != shown);
        }
        MallTestSupport.row(cats, 3);
        // Back at the start, the list matches the one seen before the search.
        assertEquals("[公务员, 会计, 公务员, 公务员]", TestSupport.texts(cats).toString());
    }

    @Test
    public void cartLineCountStartsAgainFromAnEmptiedField() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), EditShoppingCar.class)
                .putExtra("name", "行测教材").putExtra("price", "58.00").putExtra("scount", "2"); // as ShoppingCar2 sends it
        EditShoppingCar edit = Robolectric.buildActivity(EditShoppingCar.class, it).setup().get();
        TestSupport.type(edit, R.id.procount, "");
        // With the field emptied, a single add yields 1 rather than failing on the blank text.
        edit.findViewById(R.id.addcount).performClick();
        assertEquals("1", ((EditText) edit.findViewById(R.id.procount)).getText().toString());
    }
}
