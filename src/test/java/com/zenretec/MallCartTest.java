/*
 * Checks ShoppingCar against the server cart. Rows come from goods added through
 * exam/addtoshopcar, and each change on screen is verified with inCart using the same cookie.
 * Checking out starts Order_Pay with the order map in its data extra and takes the ordered goods
 * out of the server cart.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zenretec.ksb.R;
import com.zenretec.member.ShoppingCar;
import com.zenretec.order.Order_Pay;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The cart lists the server cart, changes a count, deletes a row and checks out the selected rows. */
@RunWith(KsbTestRunner.class)
public class MallCartTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void cartChangesACountDeletesARowAndOrdersOnlyTheSelectedRows() {
        String cookie = MallTestSupport.login();
        MallTestSupport.call("exam/addtoshopcar?id=201&goodstype=2&quantity=1", cookie);
        MallTestSupport.call("exam/addtoshopcar?id=301&goodstype=3&quantity=2", cookie);
        MallTestSupport.call("exam/addtoshopcar?id=501&goodstype=5&quantity=1", cookie);
        ShoppingCar car = Robolectric.buildActivity(ShoppingCar.class).setup().get();
        ListView lv = car.findViewById(R.id.list);
        // Row 2 is requested before reading so all three rows are present. The later taps show
        // that 201, 301 and 501 are rows 0, 1 and 2.
        MallTestSupport.row(lv, 2);
        assertTrue(TestSupport.texts(lv).containsAll(java.util.Arrays.asList("行测网课", "行测讲解光盘", "面试培训班")));

        // The plus button on row 0 raises goods 201 from 1 to 2 on the server.
        MallTestSupport.row(lv, 0).findViewById(R.id.item_jia).performClick();
        TestSupport.waitFor(() -> MallTestSupport.inCart(cookie, 201) == 2);

        // Deleting row 2 removes 501 from the server and shrinks the list to two rows.
        MallTestSupport.row(lv, 2).findViewById(R.id.item_delete).performClick();
        TestSupport.waitFor(() -> MallTestSupport.inCart(cookie, 501) == 0 && lv.getAdapter().getCount() == 2);

        // Tapping row 1's selector leaves that row out of the order. Afterwards 301 stays in the
        // cart with 2, while 201 leaves it.
        MallTestSupport.row(lv, 1).findViewById(R.id.exam_chose).performClick();
        car.findViewById(R.id.order_func).performClick();
        Intent pay = MallTestSupport.next(car);
        assertEquals(Order_Pay.class.getName(), pay.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        HashMap<String, Object> order = (HashMap<String, Object>) pay.getSerializableExtra("data");
        // 198.00 is the total of the one row still selected: 201 at its raised count of 2.
        assertEquals("198.00", order.get("orderprice"));
        assertTrue(order.get("items").toString().contains("行测网课"));
        assertEquals(0, MallTestSupport.inCart(cookie, 201));
        assertEquals(2, MallTestSupport.inCart(cookie, 301));
    }

    @Test
    public void aTypedCountThatIsNoNumberIsIgnored() {
        String cookie = MallTestSupport.login();
        MallTestSupport.call("exam/addtoshopcar?id=201&goodstype=2&quantity=1", cookie);
        ShoppingCar car = Robolectric.buildActivity(ShoppingCar.class).setup().get();
        EditText count = MallTestSupport.row(car.findViewById(R.id.list), 0).findViewById(R.id.item_countedit);
        // 2件 is not a number, so the cart keeps 1. That check runs at once, with no wait.
        count.setText("2件");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, MallTestSupport.inCart(cookie, 201));
        // A plain 3 replaces the count rather than adding to it, taking 1 to 3.
        count.setText("3");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor(() -> MallTestSupport.inCart(cookie, 201) == 3);
    }
}
