/*
 * Drives the admission-ticket screens end to end under Robolectric. Each test builds an activity
 * from an intent, takes the intent it starts next through TestSupport.next, and builds the
 * following screen from that, so control passes from screen to screen as taps would. Tickets are
 * reached three ways: the category, exam and name search; the home-screen search that searchTicket
 * replays; and a scanned string handed straight to ZkzInfoCodeActivity. Later checks read what
 * earlier steps left behind, such as the saved ticket list that ZKZList and LmqTools read, and the
 * payload a ticket screen passes to MyQrcode.
 */
package com.zenretec;

import static com.zenretec.TestSupport.click;
import static com.zenretec.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenretec.bm.newbm.NewBM_ZhunKaoZhengInfo;
import com.zenretec.bm.newbm.NewBM_ZhunKaoZhengInfo_List;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.member.Member_Search;
import com.zenretec.member.Member_Search_FromeHome;
import com.zenretec.newwys.code.activyty.ZkzInfoCodeActivity;
import com.zenretec.search.MyQrcode;
import com.zenretec.search.SearchKS;
import com.zenretec.search.SearchKS_ZKZ;
import com.zenretec.search.SearchResult_ZhunKaoZheng;
import com.zenretec.search.SearchResult_ZhunKaoZheng_SCPTA;
import com.zenretec.search.ZKZList;
import com.zenretec.tool.DESUtil;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Admission tickets found, saved, listed, deleted, their QR code, a scanned ticket. */
@RunWith(KsbTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookupTicketTest {
    /**
     * One identity number serves as the login card ID, the typed ID and a field of the expected QR
     * payload. It also appears literally in the scanned photo paths, so changing it means updating
     * those literals too.
     */
    static final String ID = "510101199001011234";

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the same TestSupport.server() setup.
        TestSupport.server();
    }

    /**
     * Collects the texts under the activity's whole decor view, so assertions can find any shown
     * label without its view id. The same list is passed as the assertion message, so a failure
     * prints what was on screen.
     */
    private static List<String> texts(Activity a) {
        return TestSupport.texts(a.getWindow().getDecorView());
    }

    /** A ticket search as the exam calendar opens it, with exam 9001 picked: the ticket screen's intent. */
    private static Intent searchTicket() {
        // The login card ID is set before the home search screen is built, because the ticket and
        // payload checked later carry this ID.
        LmqTools.setLoginCardId(RuntimeEnvironment.getApplication(), ID);
        Intent it = new Intent().putExtra("isfromenewhome", true).putExtra("type", "23").putExtra("typename", "准考证")
                .putExtra("typeId", "3").putExtra("search_appid", "659A87A1-275C-4CF9-B668-80533440BAEE");
        Member_Search_FromeHome home = Robolectric.buildActivity(Member_Search_FromeHome.class, it).setup().get();
        Intent exam = next(home);
        // The home screen first starts the exam picker. Answering that request with exam 9001
        // makes it start the ticket screen, and that intent is returned unbuilt so callers can
        // change its extras first.
        shadowOf(home).receiveResult(exam, Activity.RESULT_OK,
                new Intent().putExtra("resultid", "9001").putExtra("ksname", "四川省公务员考试"));
        return next(home);
    }

    @Test
    public void ticketFoundBySearchChengJiShowsAddressAndSubjects() {
        ZKZList list = Robolectric.buildActivity(ZKZList.class, new Intent()).setup().get();
        list.findViewById(R.id.searchks).performClick(); // as the home tile 准考证 with no saved ticket
        // Each step's started intent opens the next screen: the category grid, then the exam list,
        // then the name and ID form.
        SearchKS_ZKZ c = TestSupport.open(SearchKS_ZKZ.class, next(list));
        LookupCategoryTest.pick(c, R.id.gridView1, "公务员考试");
        SearchKS ks = TestSupport.open(SearchKS.class, next(c));
        LookupCategoryTest.pick(ks, R.id.lv, "四川省公务员考试");
        SearchChengJi s = TestSupport.open(SearchChengJi.class, next(ks));
        ((EditText) s.findViewById(R.id.name)).setText("张三");
        ((EditText) s.findViewById(R.id.idcard)).setText(ID);
        s.findViewById(R.id.searchbt).performClick();
        Intent r = next(s);
        // The search starts SearchResult_ZhunKaoZheng. This is checked by class name before the
        // screen is built from the same intent.
        assertEquals(SearchResult_ZhunKaoZheng.class.getName(), r.getComponent().getClassName());
        Activity z = Robolectric.buildActivity(SearchResult_ZhunKaoZheng.class, r).setup().get();
        assertTrue(texts(z).toString(), texts(z).contains("成都市第七中学"));
        // The view pager's page count, 2 here, is what checks the subjects.
        assertEquals(2, ((ViewPager) z.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void ticketWithoutSubjectsOffersNoNextSubject() {
        // The result holds only a name and an address, with no subject entries, so there is no
        // further subject to page to and the next button must be gone.
        String result = "[{\"label\":\"姓名\",\"value\":\"张三\"},{\"label\":\"考试地址\",\"value\":\"成都市第七中学\"}]";
        Activity z = TestSupport.open(SearchResult_ZhunKaoZheng.class, new Intent().putExtra("result", result).putExtra("TypeId", 3));
        assertTrue(texts(z).toString(), texts(z).contains("成都市第七中学"));
        assertEquals(View.GONE, z.findViewById(R.id.nextbt).getVisibility());
    }

    @Test
    public void scptaTicketOpensInTheScptaScreenWithItsSubjects() {
        LmqTools.setLoginCardId(RuntimeEnvironment.getApplication(), ID);
        Member_Search m = Robolectric.buildActivity(Member_Search.class, new Intent()).setup().get();
        // Each of the three pickers is answered with receiveResult instead of being built, so only
        // the extras Member_Search reads back matter.
        m.findViewById(R.id.search_type).performClick();
        shadowOf(m).receiveResult(next(m), Activity.RESULT_OK, new Intent().putExtra("appid", "23").putExtra("appname", "准考证").putExtra("typeid", 3));
        m.findViewById(R.id.search_appid).performClick();
        shadowOf(m).receiveResult(next(m), Activity.RESULT_OK,
                new Intent().putExtra("appid", "7AD128F4-EF59-49B8-8506-36A8FA811B50").putExtra("appname", "四川人事考试网"));
        m.findViewById(R.id.search_exam).performClick();
        shadowOf(m).receiveResult(next(m), Activity.RESULT_OK,
                new Intent().putExtra("resultid", "3101").putExtra("resultname", "上半年事业单位公开招聘"));
        m.findViewById(R.id.nextbt).performClick(); // the ID prefilled masked from the login
        Intent r = next(m);
        // Tickets from this issuer open SearchResult_ZhunKaoZheng_SCPTA rather than the general
        // result screen.
        assertEquals(SearchResult_ZhunKaoZheng_SCPTA.class.getName(), r.getComponent().getClassName());
        Activity z = Robolectric.buildActivity(SearchResult_ZhunKaoZheng_SCPTA.class, r).setup().get();
        ListView lv = z.findViewById(R.id.list);
        // Row 2 of the field list holds the ticket number. getView builds that row on its own, so
        // no layout pass is needed to read it.
        assertEquals("[准考证号:3101000123]", TestSupport.texts(lv.getAdapter().getView(2, null, lv)).toString());
        assertEquals(2, ((ViewPager) z.findViewById(R.id.viewpager)).getAdapter().getCount());

        ((EditText) m.findViewById(R.id.idcard)).setText("110101199003070011");
        m.findViewById(R.id.nextbt).performClick();
        TestSupport.waitFor(() -> "没有查询到相关信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, LmqTools.getZhengShuList(m, 3).size());
    }

    @Test
    public void foundTicketIsShownSavedListedReopenedAndDeleted() {
        Intent r = searchTicket();
        // searchTicket's intent targets NewBM_ZhunKaoZhengInfo, and building it shows the number
        // and a subject with their labels.
        assertEquals(NewBM_ZhunKaoZhengInfo.class.getName(), r.getComponent().getClassName());
        Activity z = Robolectric.buildActivity(NewBM_ZhunKaoZhengInfo.class, r).setup().get();
        assertTrue(texts(z).toString(), texts(z).contains("准考证号:260101001") && texts(z).contains("考试科目:申论"));

        ZKZList list = Robolectric.buildActivity(ZKZList.class, new Intent()).setup().get();
        ListView lv = list.findViewById(R.id.list);
        // ZKZList now shows one row, the ticket just displayed.
        assertEquals(1, lv.getAdapter().getCount());
        // Tapping row 0 reopens the ticket in NewBM_ZhunKaoZhengInfo_List, a different screen from
        // the first display.
        lv.performItemClick(null, 0, 0);
        Intent again = next(list);
        assertEquals(NewBM_ZhunKaoZhengInfo_List.class.getName(), again.getComponent().getClassName());
        Activity z2 = Robolectric.buildActivity(NewBM_ZhunKaoZhengInfo_List.class, again).setup().get();
        assertTrue(texts(z2).toString(), texts(z2).contains("姓    名:张三"));

        // Delete is clicked on a row view built fresh by getView, not on the one on screen. The
        // confirmation dialog's 删除 button is then found by its text.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.delete_action).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertEquals(0, LmqTools.getBMZKZCount(list));
        // With the last ticket gone, the count is 0 and the list view is hidden rather than left
        // empty.
        assertEquals(View.GONE, lv.getVisibility());
    }

    @Test
    public void ticketWithoutAPhotoRoomOrSeatStillShowsItsFieldsAndQrCode() throws Exception {
        Intent r = searchTicket();
        // The ticket JSON from the search is edited: the photo, room and seat keys are removed,
        // and the screen is built from the trimmed copy.
        JSONObject ticket = new JSONObject(r.getStringExtra("result"));
        ticket.remove("photo");
        ticket.remove("考室号");
        ticket.remove("座位号");
        Activity z = Robolectric.buildActivity(NewBM_ZhunKaoZhengInfo.class, r.putExtra("result", ticket.toString())).setup().get();
        assertTrue(texts(z).toString(), texts(z).contains("准考证号:260101001") && texts(z).contains("考试科目:申论"));
        z.findViewById(R.id.bm_zkz_qrcode).performClick();
        // Payload fields are joined by @ in the order name, ID, ticket number, room, seat,
        // address, subjects. With room and seat removed, their slots remain as @@@ between
        // 260101001 and the address, so later fields keep their positions. Subjects follow,
        // separated by $, and each subject's own fields are joined by #.
        assertEquals("张三@" + ID + "@260101001@@@成都市第七中学@行政职业能力测验#2026-04-18#09:00-11:00##"
                + "$申论#2026-04-18#14:00-16:30#13#02", next(z).getStringExtra("data"));
    }

    @Test
    public void qrCodeDecodesToTheEncryptedTicketPayload() throws Exception {
        Activity z = Robolectric.buildActivity(NewBM_ZhunKaoZhengInfo.class, searchTicket()).setup().get();
        z.findViewById(R.id.bm_zkz_qrcode).performClick();
        Intent q = next(z);
        // Here room 12 and seat 08 fill the slots that were empty in the previous test.
        String payload = "张三@" + ID + "@260101001@12@08@成都市第七中学@行政职业能力测验#2026-04-18#09:00-11:00##"
                + "$申论#2026-04-18#14:00-16:30#13#02";
        assertEquals(payload, q.getStringExtra("data"));
        MyQrcode m = Robolectric.buildActivity(MyQrcode.class, q).setup().get();
        // The bitmap MyQrcode shows is read back as ARGB pixels and decoded with ZXing's
        // QRCodeReader, so the drawn image itself is checked, not only the string passed to the
        // screen.
        Bitmap b = ((BitmapDrawable) ((ImageView) m.findViewById(R.id.img)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals("e21cnzkz://" + DESUtil.encode2(URLEncoder.encode(payload, "utf-8"), LmqTools.getZKZDesPassword()), text);
    }

    @Test
    public void scannedTicketShowsItsFields() {
        // A scanned string is the photo URL, then @@, then label：value pairs split by | with
        // full-width colons. Each value must show as its own text on screen.
        String scan = LmqTools.BM_E21cnServerUrl + "photo/510101199001011234.jpg@@姓名：张三|身份证号：" + ID
                + "|准考证号：260101001|考室号：12|座位号：08";
        Activity a = Robolectric.buildActivity(ZkzInfoCodeActivity.class, new Intent().putExtra("data", scan)).setup().get();
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("张三") && t.contains(ID) && t.contains("260101001") && t.contains("12") && t.contains("08"));
    }

    @Test
    public void scannedTicketWithAnEmptyFieldShowsTheOthers() {
        // 招聘单位 has an empty value, and the pairs on either side of it must still show.
        String scan = LmqTools.BM_E21cnServerUrl + "photo/510101199001011234.jpg@@姓名：张三|招聘单位：|准考证号：260101001";
        Activity a = Robolectric.buildActivity(ZkzInfoCodeActivity.class, new Intent().putExtra("data", scan)).setup().get();
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("张三") && t.contains("260101001"));
    }
}
