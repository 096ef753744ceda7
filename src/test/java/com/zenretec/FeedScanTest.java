/*
 * Checks that codes read by the scan screen lead to the right screen. scan presses the scan
 * button, holds a code for QrCamera, and builds CaptureActivity from the intent that was started;
 * that activity finishes during setup, and its result is passed back to home by hand. The screen
 * home starts next is returned, so each case inspects its class and extras. The pay case also
 * builds Order_Pay_Url to check the product text it shows.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfo;
import com.zenretec.news.AllNewsContent;
import com.zenretec.order.Order_Pay_Url;
import com.zenretec.qrcode.CaptureActivity;
import com.zenretec.tool.LmqTools;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import qrcamera.QrCamera;

/** The scan button opens CaptureActivity; a scanned news, goods or pay code opens its screen. */
@RunWith(KsbTestRunner.class)
public class FeedScanTest {
    private AppHome_New home;

    /** Presses scan, holds the code before the camera and hands the scan screen's answer back. */
    private Intent scan(String code) throws InterruptedException {
        Thread.sleep(600); // taps closer than half a second apart count as one (LmqTools.isFastClick)
        // Clears earlier starts, so the intent read after the result is the one this code caused
        // and not one left over from a previous scan.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.shoppingcar).performClick();
        Intent it = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), it.getComponent().getClassName());
        // The code is held before CaptureActivity is built, since the capture screen finishes
        // during its setup.
        QrCamera.hold(code);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, it).setup().get();
        assertTrue(capture.isFinishing());
        shadowOf(home).receiveResult(it, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void scannedNewsAndGoodsCodesOpenTheirScreens() throws InterruptedException {
        TestSupport.server();
        Context c = RuntimeEnvironment.getApplication();
        LmqTools.addGuanZhu(c, "1");
        home = Robolectric.buildActivity(AppHome_New.class).setup().get();

        Intent news = scan("kszj://news?id=1005");
        assertEquals(AllNewsContent.class.getName(), news.getComponent().getClassName());
        // A news code opens AllNewsContent with a source whose first row carries the code's id.
        assertEquals("1005", ((List<HashMap<String, Object>>) news.getSerializableExtra("source")).get(0).get("id"));

        Intent goods = scan("kszj://goods?id=5&type=1");
        assertEquals(Shopping_List_ItemInfo.class.getName(), goods.getComponent().getClassName());
        assertEquals("5", ((HashMap<String, Object>) goods.getSerializableExtra("info")).get("id"));

        // The title parameter is URL-encoded UTF-8; the pay screen must show it decoded at the
        // start of its product text.
        Intent pay = scan("kszj://pay?orderid=KS100009&fee=50.00&service=bm&title=%E6%8A%A5%E5%90%8D%E8%B4%B9");
        Order_Pay_Url payScreen = Robolectric.buildActivity(Order_Pay_Url.class, pay).setup().get();
        assertTrue(((TextView) payScreen.findViewById(R.id.tpro_info)).getText().toString().startsWith("报名费"));
    }
}
