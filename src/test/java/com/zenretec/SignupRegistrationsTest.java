/*
 * Checks "my registrations" after a real login: the current and past lists with audit and pay
 * statuses, the detail screen that either opens payment or re-uploads a refused photo, and the
 * registration card on the home screen. Rows are found by exam name rather than by position. Each
 * detail screen is built from the intent that the list or card started, so the tests follow the
 * same hand-off the app makes. After the photo upload, the server's record is read back to show
 * that the file's bytes arrived.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.R;
import com.zenretec.newwys.bm.activity.MyBmActivity;
import com.zenretec.newwys.bm.activity.MyBmNowadayChildActivity;
import com.zenretec.newwys.bm.activity.SubmitBMActivity;
import com.zenretec.newwys.util.ContantsNewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** My registrations with audit and pay status, photo re-upload, pay. */
@RunWith(KsbTestRunner.class)
public class SignupRegistrationsTest {
    @Before
    public void setUp() {
        TestSupport.server();
        SignupTests.login();
    }

    /**
     * Clicks a row of the current list, passing a null view with position and id both set to row,
     * and builds the detail activity from the intent that click started.
     */
    private MyBmNowadayChildActivity open(MyBmActivity list, int row) {
        ListView dq = list.findViewById(R.id.dq_lv);
        dq.performItemClick(null, row, row);
        Intent it = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MyBmNowadayChildActivity.class, it).setup().get();
    }

    /**
     * Returns the index of the first row whose joined text contains text, so the tests do not
     * depend on the order the server sends. A missing row fails with the whole row list in the
     * message.
     */
    private static int row(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return i;
        }
        throw new AssertionError(text + " not in " + rows);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void listsStatusesReuploadsPhotoAndOpensPayPage() throws Exception {
        MyBmActivity list = Robolectric.buildActivity(MyBmActivity.class, new Intent()).setup().get();
        ListView dq = list.findViewById(R.id.dq_lv);
        ListView ls = list.findViewById(R.id.ls_lv);
        // The list fills asynchronously, so the test waits for at least the two current
        // registrations before reading any rows.
        TestSupport.waitFor(() -> dq.getAdapter().getCount() >= 2);
        List<String> current = SignupTests.rows(dq);
        int toPay = row(current, "2030年四川省选调生考试"), refused = row(current, "2030年四川省考试录用警察");
        assertTrue(current.get(toPay), current.get(toPay).contains("等待缴费") && current.get(toPay).contains("报名单位：四川省委组织部"));
        assertEquals(1, ls.getAdapter().getCount());
        assertTrue(SignupTests.rows(ls).get(0).contains("2020年成都市事业单位招聘"));

        // audits passed, not paid: pay opens the payment page on pay_url
        MyBmNowadayChildActivity pay = open(list, toPay);
        TextView left = pay.findViewById(R.id.sh_zt_child); // pay opens 2030/01/01: the time left shows
        assertTrue(left.getText().toString(), left.getVisibility() == View.VISIBLE && left.getText().toString().matches("\\d+:\\d+:\\d+"));
        Button action = pay.findViewById(R.id.bm_scphoto);
        assertEquals("去缴费", action.getText().toString());
        action.performClick();
        Intent payIntent = shadowOf(pay).getNextStartedActivity();
        assertEquals(SubmitBMActivity.class.getName(), payIntent.getComponent().getClassName());
        // With 0 as the default, a missing type extra fails this check instead of passing it.
        assertEquals(1, payIntent.getIntExtra("type", 0));
        SubmitBMActivity page = Robolectric.buildActivity(SubmitBMActivity.class, payIntent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webkitWebView1)).getLastLoadedUrl();
        // The pay page loads the server's base address followed by the pay path for order O100.
        assertEquals(TestSupport.server() + "h5/Pay/Index?order=O100", url);
        assertTrue(SignupTests.get("h5/Pay/Index?order=O100").contains("待缴费"));

        // photo refused: a new photo goes to upload.ashx and the screen says it waits for audit
        MyBmNowadayChildActivity photo = open(list, refused);
        assertEquals("照片审核未通过", ((TextView) photo.findViewById(R.id.sh_zt)).getText().toString());
        Button upload = photo.findViewById(R.id.bm_scphoto);
        assertEquals("上传照片", upload.getText().toString());
        upload.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_xc).performClick();
        // The picked file is written into PHOTO_DIR before the results below are delivered, so it
        // is already in place when they arrive.
        ContantsNewUtil.PHOTO_DIR.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(ContantsNewUtil.PHOTO_DIR, "upload.jpg"))) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        // The first result answers the picker with a content URI. The second answers the next
        // activity the screen starts with an empty OK intent.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> upload.getVisibility() != android.view.View.VISIBLE);
        assertEquals("待审核", ((TextView) photo.findViewById(R.id.sh_zt)).getText().toString());
        // The sign parameter is the MD5 of the card number, as LmqTools computes it. The answer
        // must carry bminfoid B098 and AQIDBA==, the Base64 of the four bytes 1, 2, 3, 4 written
        // above.
        String info = SignupTests.get("e21cn/enterinfo.ashx?Id_Code=510101199001011234&sign="
                + com.zenretec.tool.LmqTools.getMD5Str("510101199001011234"));
        assertTrue(info, info.contains("\"bminfoid\":\"B098\"") && info.contains("AQIDBA=="));
    }

    @Test
    public void homeShowsTheCurrentRegistrationCardThatOpensIt() {
        com.zenretec.tool.LmqTools.addGuanZhu(org.robolectric.RuntimeEnvironment.getApplication(), "1"); // no first-run screen
        AppHome_New home = Robolectric.buildActivity(AppHome_New.class, new Intent()).setup().get();
        ListView lv = home.findViewById(R.id.lv3);
        // A one-element array holds the card because the lambda cannot assign a local variable.
        // The list has header views, so row 0 is built from the wrapped adapter rather than from
        // the HeaderViewListAdapter itself.
        View[] card = new View[1];
        TestSupport.waitFor(() -> lv.getAdapter() != null && (card[0] = ((HeaderViewListAdapter) lv.getAdapter())
                .getWrappedAdapter().getView(0, null, lv).findViewById(R.id.home_bm_state)).getVisibility() == View.VISIBLE);
        // The card shows the registration that is waiting for payment, and its arrow opens the
        // same detail screen as the list does.
        assertEquals("2030年四川省选调生考试", ((TextView) card[0].findViewById(R.id.bm_state_name)).getText().toString());
        TextView go = card[0].findViewById(R.id.bm_state_shzt_right);
        assertEquals("去缴费>>", go.getText().toString());
        go.performClick();
        Intent it = shadowOf(home).getNextStartedActivity();
        MyBmNowadayChildActivity child = Robolectric.buildActivity(MyBmNowadayChildActivity.class, it).setup().get();
        assertEquals("等待缴费", ((TextView) child.findViewById(R.id.sh_zt)).getText().toString());
    }
}
