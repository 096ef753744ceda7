/*
 * Tests for online sign-up. NewBM_Web loads the home page, and kszj: links are fed straight to its
 * WebViewClient to start the photo upload and to open the native form NewBM_Input. Submitting is
 * refused until a photo has been uploaded; an upload answered by an HTML error page counts as a
 * failure. A successful upload leads to NewBM_Input3, whose submit opens the H5 enroll page, and
 * the server then holds the registration. Stub routes are swapped for a test and restored in
 * finally, so later tests see the original handlers.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zenretec.bm.NewBM_Input;
import com.zenretec.bm.NewBM_Input3;
import com.zenretec.bm.newbm.NewBM_Select;
import com.zenretec.bm.newbm.NewBM_Web;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.ContantsNewUtil;
import com.zenretec.stub.StubServer;
import com.zenretec.tool.LmqTools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-up web app, the native form, the photo upload and the submit. */
@RunWith(KsbTestRunner.class)
public class SignupOnlineTest {
    @Before
    public void setUp() {
        TestSupport.server();
        SignupTests.login();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /** The picture the crop step hands back. */
    private static void photo(byte[] bytes) throws Exception {
        // The folder is created first because FileOutputStream cannot create a missing directory.
        // Each call overwrites upload.jpg with the given bytes.
        ContantsNewUtil.PHOTO_DIR.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(ContantsNewUtil.PHOTO_DIR, "upload.jpg"))) {
            out.write(bytes);
        }
    }

    /** Picks picture n from the album in the open photo sheet, and crops it to bytes. */
    private static void pickPhoto(Activity a, int n, byte[] bytes) throws Exception {
        // upload_xc is the album choice in the photo sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_xc).performClick();
        // The picture is written before the results are delivered, so the crop result finds it in
        // place.
        photo(bytes);
        // The first result answers the album pick with content URI n. The second, with an empty
        // intent, answers the crop step.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/" + n)));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    @Test
    public void monthOnlyBirthDateIsFilledWithYearAndMonth() {
        // Keeps the original handler so the wrapper can call it and the finally block can restore
        // it.
        StubServer.Route entryForm = StubServer.route("/newbm/entryForm.ashx");
        StubServer.route("/newbm/entryForm.ashx", req -> {
            // The original response is converted to a fastjson object so its fields can be edited
            // before it is returned.
            JSONObject o = JSON.parseObject(JSON.toJSONString(entryForm.handle(req)));
            for (Object field : o.getJSONObject("data").getJSONArray("base")) {
                // Only the csrq field has its valuetype set to "2"; every other field is returned
                // as the server sent it.
                if ("csrq".equals(((JSONObject) field).getString("formname"))) ((JSONObject) field).put("valuetype", "2");
            }
            return o;
        });
        try {
            NewBM_Input form = Robolectric.buildActivity(NewBM_Input.class, new Intent().putExtra("entryid", "ENT101")).setup().get();
            ListView lv = form.findViewById(R.id.list);
            TestSupport.waitFor(() -> lv.getAdapter() != null);
            String rows = String.join("\n", SignupTests.rows(lv));
            // With valuetype 2 the birth date shows year and month only. The trailing newline
            // proves nothing follows the month in that row.
            assertTrue(rows, rows.contains("*出生日期|1990年01月\n"));
        } finally {
            StubServer.route("/newbm/entryForm.ashx", entryForm);
        }
    }

    @Test
    public void signsUpThroughWebAppFormPhotoAndSubmit() throws Exception {
        NewBM_Web web = Robolectric.buildActivity(NewBM_Web.class, new Intent()).setup().get();
        WebView wv = web.findViewById(R.id.webkitWebView1);
        String home = shadowOf(wv).getLastLoadedUrl();
        // The home URL carries a param query and ends with test=0.
        assertTrue(home, home.startsWith(TestSupport.server() + "h5/Home/index?param=") && home.endsWith("&test=0"));
        // Feeds a kszj: URL to the WebViewClient as if the page had navigated to it, which starts
        // the photo upload for that ID number and entry.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "kszj:uploadfiles?s=510101199001011234&id=ENT101");
        pickPhoto(web, 1, new byte[] {5, 6});
        TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful upload the same home URL is loaded again.
        assertEquals(home, shadowOf(wv).getLastLoadedUrl()); // the page is loaded again
        // The sign-up link is taken from the home page's HTML. Its &amp; entities are turned back
        // into & before use.
        Matcher m = Pattern.compile("href=\"(kszj:bm[^\"]+)\"").matcher(SignupTests.get(home.substring(TestSupport.server().length())));
        assertTrue(m.find());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1).replace("&amp;", "&"));
        Intent formIntent = shadowOf(web).getNextStartedActivity();
        assertEquals("ENT101", formIntent.getStringExtra("entryid"));

        NewBM_Input form = Robolectric.buildActivity(NewBM_Input.class, formIntent).setup().get();
        ListView lv = form.findViewById(R.id.list);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        String rows = String.join("\n", SignupTests.rows(lv));
        // The form opens with the ID number, sex and birth date pre-filled, and the name still
        // shows its placeholder.
        assertTrue(rows, rows.contains("*身份证号|510101199001011234") && rows.contains("*性别|男")
                && rows.contains("*出生日期|1990年01月01日") && rows.contains("*姓名|请填写"));
        // Submit is in the last row; without an uploaded photo it only shows the photo toast.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.submittxt).performClick();
        assertEquals("请上传头像!", ShadowToast.getTextOfLatestToast());

        // Position 1, the name, opens a text dialog; its confirm button stores the typed value.
        lv.performItemClick(null, 1, 1); // 姓名: text dialog
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputmes)).setText("张三");
        input.findViewById(R.id.ws_qr).performClick();
        // Position 5, the education field, opens NewBM_Select; option 2 comes back as 本科.
        lv.performItemClick(null, 5, 5); // 学历: picked in NewBM_Select
        Intent pick = shadowOf(form).getNextStartedActivity();
        NewBM_Select select = Robolectric.buildActivity(NewBM_Select.class, pick).setup().get();
        ListView options = select.findViewById(R.id.list);
        options.performItemClick(null, 2, 2);
        shadowOf(form).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(String.join("\n", SignupTests.rows(lv)).contains("*学历|本科"));

        StubServer.Route upload = StubServer.route("/newbm/uploadfiles.ashx");
        // For this attempt the upload route answers with an HTML error page; the app must report a
        // failed upload.
        StubServer.route("/newbm/uploadfiles.ashx", req -> "<html><body>服务器错误</body></html>");
        try {
            lv.performItemClick(null, 0, 0); // the photo, whose first upload meets a server error page
            pickPhoto(form, 2, new byte[] {9, 8, 7});
            TestSupport.waitFor(() -> "头像上传失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.route("/newbm/uploadfiles.ashx", upload);
        }
        // After the failed upload, submit is still refused for a missing photo.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.submittxt).performClick();
        assertEquals("请上传头像!", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 0, 0);
        pickPhoto(form, 2, new byte[] {9, 8, 7});
        // A successful upload moves on to NewBM_Input3.
        TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())); // then on to the next page
        NewBM_Input3 other = Robolectric.buildActivity(NewBM_Input3.class, shadowOf(form).getNextStartedActivity()).setup().get();
        other.findViewById(R.id.txt_submint).performClick();
        // Submitting with the required text empty is refused.
        assertEquals("请输入报名信息!", ShadowToast.getTextOfLatestToast()); // required field left empty
        ((EditText) other.findViewById(R.id.inputmes)).setText("2012年毕业于四川大学");
        other.findViewById(R.id.txt_submint).performClick();
        TestSupport.waitFor(() -> other.isFinishing());
        Intent result = shadowOf(other).getNextStartedActivity();
        // A completed submit finishes the screen and opens the H5 enroll page under BM_H5Server.
        assertTrue(result.getStringExtra("url").startsWith(LmqTools.BM_H5Server + "Enroll/Index?param="));
        // The server's registration record is looked up with the MD5 of the ID number as sign. It
        // must contain the exam, the unit and the photo from the uploaded bytes.
        String info = SignupTests.get("e21cn/enterinfo.ashx?Id_Code=510101199001011234&sign="
                + LmqTools.getMD5Str("510101199001011234"));
        assertTrue(info, info.contains("\"examname\":\"2030年四川省公务员考试\"") && info.contains("\"dwname\":\"四川省税务局\"")
                && info.contains("\"photo\":\"CQgH\""));
    }
}
