/*
 * Takes one goods through Shopping_AddOrder, Order_Info and Order_Pay, with the address, shipping
 * way and coupon each chosen on a screen started for a result. pickIn plays each of those round
 * trips. The server is then queried for the stored order. Two further tests check that Quan
 * returns no coupon once its tab changes, and that OrderPay2 and OrderPay leave an order unpaid.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenretec.horizontal.HorizontalListView;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.AddressList;
import com.zenretec.ksb.shopping.OrderPay;
import com.zenretec.ksb.shopping.OrderPay2;
import com.zenretec.ksb.shopping.ShipList;
import com.zenretec.ksb.shopping.Shopping_AddOrder;
import com.zenretec.member.Quan;
import com.zenretec.order.Order_Info;
import com.zenretec.order.Order_Pay;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Checkout of one goods with address, shipping way and coupon; paying stays unpaid. */
@RunWith(KsbTestRunner.class)
public class MallCheckoutTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Opens the screen the caller started for a result, lets pick run on it, and hands its result back. */
    private static void pickIn(Activity caller, java.util.function.Consumer<Activity> pick) {
        // The request intent is kept so giveBack can match the callee's result to it. Waiting for
        // the callee to finish ensures pick has closed it with a result before that result is
        // handed back.
        Intent request = MallTestSupport.next(caller);
        Activity callee = MallTestSupport.start(request);
        pick.accept(callee);
        TestSupport.waitFor(callee::isFinishing);
        MallTestSupport.giveBack(caller, request, callee);
    }

    @Test
    public void orderTotalIsGoodsPlusChosenShippingLessCouponAndPayingLeavesItUnpaid() {
        String cookie = MallTestSupport.login();
        // An address is created on the server first, so the address list has a row 0 to pick.
        MallTestSupport.call("exam/EditAddress?id=0&name=Li&sheng=S&shi=C&addr=Road1&zipcode=610000&tel=&mobile=13912345678", cookie);
        HashMap<String, Object> info = new HashMap<>();
        info.put("id", 101);
        info.put("goodstype", "1");
        info.put("name", "行测教材");
        info.put("shopprice", "46.40");
        info.put("image", "g101.jpg");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Shopping_AddOrder.class);
        it.putExtra("info", info);
        Shopping_AddOrder form = Robolectric.buildActivity(Shopping_AddOrder.class, it).setup().get();
        TextView ship = form.findViewById(R.id.shipinfo);
        // Once loaded, the form shows 快递 as the shipping way by default.
        TestSupport.waitFor(() -> ship.getText().toString().startsWith("快递"));

        form.findViewById(R.id.address_name).performClick();
        pickIn(form, a -> MallTestSupport.tapRow((ListView) a.findViewById(R.id.list), 0));
        ship.performClick();
        // Row 1 of the shipping list is EMS.
        pickIn(form, a -> MallTestSupport.tapRow((ListView) a.findViewById(R.id.list), 1));
        assertTrue(ship.getText().toString().startsWith("EMS"));
        form.findViewById(R.id.youhuiitem).performClick();
        // The coupon needs both a row tap and the confirm button before Quan finishes with a
        // result.
        pickIn(form, a -> {
            MallTestSupport.tapRow((ListView) a.findViewById(R.id.lv2), 0);
            a.findViewById(R.id.sure).performClick();
        });
        TextView total = form.findViewById(R.id.totalmoney);
        // 61.40 is 46.40 for the goods plus 20.00 for EMS, less a 5.00 coupon. The coupon amount
        // follows from the stored figures checked below.
        assertEquals("￥61.40", total.getText().toString());

        form.findViewById(R.id.item_submitorder).performClick();
        // Submitting creates the order and opens Order_Info, which shows the same total and the
        // unpaid status.
        Order_Info order = MallTestSupport.start(MallTestSupport.next(form));
        assertEquals("￥61.40", ((TextView) order.findViewById(R.id.order_totalprice)).getText().toString());
        assertEquals("等待付款", ((TextView) order.findViewById(R.id.order_status)).getText().toString());

        order.findViewById(R.id.item_submitorder).performClick();
        Order_Pay pay = MallTestSupport.start(MallTestSupport.next(order));
        TextView result = pay.findViewById(R.id.result);
        pay.findViewById(R.id.pay).performClick();
        // The pay attempt fails and reports this in the result text, while Order_Pay stays open.
        TestSupport.waitFor(() -> result.getText().length() > 0);
        assertEquals("订单未支付：订单支付失败", result.getText().toString());
        assertFalse(pay.isFinishing());
        JSONObject stored = MallTestSupport.call("exam/myorders?status=1", cookie).getJSONArray("data").getJSONObject(0);
        assertEquals("等待付款", stored.getString("status"));
        // The stored order keeps goods and shipping apart: 41.40 is 46.40 less the 5.00 coupon,
        // and 41.40 plus 20.00 gives the 61.40 shown.
        assertEquals("41.40", stored.getString("orderprice"));
        assertEquals("20.00", stored.getString("shipprice"));
    }

    @Test
    public void aCouponChosenBeforeTheTabChangesIsNotReturned() {
        MallTestSupport.login();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Quan.class).putExtra("ischoose", 1).putExtra("full", 100f);
        Quan quan = Robolectric.buildActivity(Quan.class, it).setup().get();
        ListView lv = quan.findViewById(R.id.lv2);
        MallTestSupport.tapRow(lv, 0); // 教材优惠券
        Object shown = lv.getAdapter();
        ((HorizontalListView) quan.findViewById(R.id.lv)).performItemClick(null, 1, 1); // 已过期
        TestSupport.waitFor(() -> lv.getAdapter() != shown);
        quan.findViewById(R.id.sure).performClick();
        assertEquals("请选择优惠券", ShadowToast.getTextOfLatestToast());
        assertFalse(quan.isFinishing());
        assertNull(shadowOf(quan).getResultIntent());
    }

    @Test
    public void legacyPayScreensReachTheirStandInsAndStayUnpaid() {
        // Both screens are built from this same data map.
        HashMap<String, Object> data = new HashMap<>();
        data.put("shopprice", "46.40");
        data.put("name", "行测教材");
        data.put("description", "行测教材");
        data.put("orderprice", "46.40");
        data.put("shipprice", "10.00");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderPay2.class);
        it.putExtra("data", data);
        OrderPay2 alipay = Robolectric.buildActivity(OrderPay2.class, it).setup().get();
        alipay.findViewById(R.id.pay).performClick();
        // OrderPay2 reports the failure in a toast and starts no other activity.
        TestSupport.waitFor(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(alipay).getNextStartedActivity());

        Intent it2 = new Intent(RuntimeEnvironment.getApplication(), OrderPay.class);
        it2.putExtra("data", data);
        OrderPay yeepay = Robolectric.buildActivity(OrderPay.class, it2).setup().get();
        // An option is chosen on OrderPay before paying. Afterwards the screen stays open and its
        // result text is still empty.
        yeepay.findViewById(R.id.yeepay).performClick();
        yeepay.findViewById(R.id.pay).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(yeepay.isFinishing());
        assertEquals("", ((TextView) yeepay.findViewById(R.id.result)).getText().toString());
    }
}
