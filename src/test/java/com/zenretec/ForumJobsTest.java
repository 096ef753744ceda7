/*
 * Covers the practice-test flow (subject grid, exam list, paper list, then the question screen
 * Test), the groups forum (group list, threads, posts and replies) and the nearby map page, using
 * shared helpers. start builds any activity from an intent by its component class. row lays a list
 * out at a fixed size and waits for a row view, and tap clicks an adapter row after allowing for
 * headers. Results from screens started for result are passed back by hand with receiveResult. The
 * ksb.location property, which the map test sets for the location client, is cleared after each
 * test.
 */
package com.zenretec;

import static com.zenretec.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zenretec.bm.Fujin_Web;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.lianxi.LianXi;
import com.zenretec.lianxi.Test;
import com.zenretec.qunzu.QunZuList;
import com.zenretec.qunzu.Qunzu;
import com.zenretec.qunzu.TieZi;
import com.zenretec.qunzu.TieZi_Repeat;
import com.zenretec.qunzu.TieZi_Web;
import com.zenretec.stub.Users;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Practice tests, the groups forum and the nearby map. */
@RunWith(KsbTestRunner.class)
public class ForumJobsTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        System.clearProperty("ksb.location");
    }

    @org.junit.Test
    public void practiceTestListsSubjectsPapersAndQuestionsAndScoresTheAnswersHandedIn() throws Exception {
        // Starts with tag 0; each later screen is built from the intent its previous screen
        // started, read with TestSupport.next.
        LianXi lianxi = start(new Intent(RuntimeEnvironment.getApplication(), LianXi.class).putExtra("tag", 0));
        AdapterView<?> grid = lianxi.findViewById(R.id.gridView1);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        tap(grid, 0);
        Activity exams = start(TestSupport.next(lianxi));
        ListView examList = exams.findViewById(R.id.examlist);
        // Waits for the second row, so both entries are loaded before the texts are read.
        row(examList, 1);
        assertEquals("[行政职业能力测验, 申论]", TestSupport.texts(examList).toString());
        tap(examList, 0);
        Activity papers = start(TestSupport.next(exams));
        ListView paperList = papers.findViewById(R.id.shijuanlist);
        row(paperList, 1);
        assertEquals("行政职业能力测验", ((TextView) papers.findViewById(R.id.title)).getText().toString());
        assertEquals("[行测模拟卷（一）, 行测模拟卷（二）]", TestSupport.texts(paperList).toString());
        // Waits past the half-second window in which a second tap is ignored.
        Thread.sleep(600);
        tap(paperList, 0);

        Test test = start(TestSupport.next(papers));
        TextView page = test.findViewById(R.id.title);
        ViewGroup options = test.findViewById(R.id.viewGroup);
        AdapterView<?> cats = test.findViewById(R.id.lv);
        // The counter reads current/total, so 1/2 means the first of two questions in the first
        // category.
        TestSupport.waitFor(() -> "1/2".equals(page.getText().toString()));
        assertEquals(3, cats.getAdapter().getCount());
        assertEquals(4, options.getChildCount());
        options.getChildAt(0).performClick(); // right: A
        next(test, page, "2/2");
        options.getChildAt(1).performClick(); // wrong: B, the answer is C
        test.findViewById(R.id.test_bottom_search).performClick(); // show the right answer
        assertTrue(shown(test).contains("正确答案：C<br>您的答案:B"));
        Button b = (Button) options.getChildAt(1), c = (Button) options.getChildAt(2);
        // Once the answer is shown, tags mark state: 1 on the right option and 0 on the option
        // picked wrongly.
        assertEquals(Color.RED, c.getCurrentTextColor());
        assertEquals(1, c.getTag());
        assertEquals(0, b.getTag()); // the wrong pick is no longer marked beside the right one
        // Category 1 holds a multiple-choice question, and both A and C are picked.
        category(test, 1, "直辖市");
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick(); // A,C
        // Category 2 holds a true/false question with two options.
        category(test, 2, "公转");
        assertEquals("[√, ×]", TestSupport.texts(options).toString());
        options.getChildAt(1).performClick(); // ×

        test.findViewById(R.id.test_bottom_gonext).performClick(); // past the last question: hand in
        // Moves the main looper clock ahead by a second, so work the click posted with a delay
        // runs before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Confirming the hand-in scores the answers. Each category then shows the right answer
        // beside the given one, and the counter stays at 2/2.
        handIn().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shown(test).contains("正确答案：×<br>您的答案:×"));
        category(test, 1, "正确答案：AC<br>您的答案:AC");
        category(test, 0, "正确答案：C<br>您的答案:B");
        assertEquals("2/2", page.getText().toString());
    }

    @org.junit.Test
    public void practiceWithoutQuestionsIgnoresNextBackAndAnswer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Paper 9999 has no categories, which one toast reports. Paper 1002 has categories, one of
        // them without questions, which a second toast reports.
        Test noCategories = start(new Intent(ctx, Test.class).putExtra("id", "9999"));
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        // Next, back and answer are pressed with nothing loaded; the test fails only if one of
        // them throws.
        pressAll(noCategories);
        Test test = start(new Intent(ctx, Test.class).putExtra("id", "1002"));
        TestSupport.waitFor(() -> "1/1".equals(((TextView) test.findViewById(R.id.title)).getText().toString()));
        // Waits past the fast-tap window before tapping the category.
        Thread.sleep(600);
        ((AdapterView<?>) test.findViewById(R.id.lv)).performItemClick(null, 1, 1); // a category with no questions
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        pressAll(test);
    }

    private static void pressAll(Test test) {
        // Presses next, back and answer in that order, then lets a second of posted work run, so a
        // delayed exception shows up inside this test.
        for (int id : new int[] {R.id.test_bottom_gonext, R.id.test_bottom_goback, R.id.test_bottom_search}) test.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @org.junit.Test
    public void forumListsGroupsAndThreadsAndPostsAThreadAndAReplyButNoEmptyReply() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        QunZuList groups = start(new Intent(ctx, QunZuList.class));
        ListView groupList = groups.findViewById(R.id.lv);
        row(groupList, 2);
        assertTrue(TestSupport.texts(groupList).containsAll(java.util.Arrays.asList("公务员考试交流", "会计考试交流", "事业单位招考")));
        tap(groupList, 0);
        Qunzu qunzu = start(TestSupport.next(groups));
        ListView threads = qunzu.findViewById(R.id.lv);
        row(threads, 1);
        assertTrue(TestSupport.texts(threads).contains("行测数量关系怎么复习？"));

        qunzu.findViewById(R.id.addtiezi).performClick(); // logged out: the login screen opens
        assertEquals(Login.class.getName(), TestSupport.next(qunzu).getComponent().getClassName());
        com.alibaba.fastjson.JSONObject user = Users.find("zhangsan");
        // Signing in is done by storing a token and credentials, not through the Login screen.
        LmqTools.setSessionToken(ctx, Users.login(user));
        LmqTools.setLoginUsernameAndPwd(ctx, "zhangsan", "123456");
        qunzu.findViewById(R.id.addtiezi).performClick();
        Intent compose = TestSupport.next(qunzu);
        // TieZi_Repeat serves both new threads and replies; its result reaches Qunzu only when the
        // test relays it.
        TieZi_Repeat repeat = start(compose);
        ((EditText) repeat.findViewById(R.id.tip)).setText("资料分析求助");
        ((EditText) repeat.findViewById(R.id.content)).setText("增长率的题总算错，有什么技巧？");
        repeat.findViewById(R.id.submit).performClick();
        shadowOf(qunzu).receiveResult(compose, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        // The new thread must come first in the list, with the user's name as its author.
        TestSupport.waitFor(() -> TestSupport.texts(row(threads, 0)).contains("资料分析求助"));
        assertEquals("zhangsan", ((TextView) row(threads, 0).findViewById(R.id.childname3)).getText().toString());

        tap(threads, 0);
        Intent open = TestSupport.next(qunzu);
        TieZi_Web web = start(open);
        WebView wv = web.findViewById(R.id.webkitWebView1);
        String url = shadowOf(wv).getLastLoadedUrl();
        // The thread page opens at page 0, and fetching that URL must return the posted text.
        assertTrue(url, url.endsWith("&page=0"));
        assertTrue(get(url).contains("增长率的题总算错，有什么技巧？"));
        web.findViewById(R.id.repeattiezi).performClick();
        Intent reply = TestSupport.next(web);
        TieZi_Repeat answer = start(reply);
        answer.findViewById(R.id.submit).performClick(); // empty: refused
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(answer.isFinishing());
        ((EditText) answer.findViewById(R.id.content)).setText("先记住常用的百分数。");
        answer.findViewById(R.id.submit).performClick();
        // Relaying the reply's result makes the page load a new URL, and the wait ends once the
        // loaded URL changes.
        shadowOf(web).receiveResult(reply, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        TestSupport.waitFor(() -> !url.equals(shadowOf(wv).getLastLoadedUrl()));
        assertTrue(get(shadowOf(wv).getLastLoadedUrl()).contains("先记住常用的百分数。"));

        // The same thread is opened in the native TieZi list: row 0 is the opening post and row 1
        // is the reply marked #2.
        TieZi native_ = start(new Intent(open).setClass(ctx, TieZi.class));
        ListView posts = native_.findViewById(R.id.lv);
        View second = row(posts, 1);
        assertTrue(TestSupport.texts(row(posts, 0)).containsAll(java.util.Arrays.asList("资料分析求助", "增长率的题总算错，有什么技巧？")));
        assertTrue(TestSupport.texts(second).containsAll(java.util.Arrays.asList("#2", "先记住常用的百分数。", "zhangsan")));

        // showAddThread opens the new-topic AlertDialog directly, and its positive button posts
        // the thread.
        qunzu.showAddThread(); // a thread, through the new-topic dialog
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.addtitle)).setText("申论大作文求助");
        ((EditText) form.findViewById(R.id.addmessage)).setText("立意总是偏，怎么办？");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> TestSupport.texts(row(threads, 0)).contains("申论大作文求助"));
    }

    @org.junit.Test
    public void nearbyMapLoadsAroundTheLocationTheDeviceGives() throws Exception {
        // The fields are latitude, longitude, province, city and street; the location client then
        // reports this location to the listener.
        System.setProperty("ksb.location", "30.66,104.06,四川省,成都市,人民南路一段");
        BDLocation[] got = new BDLocation[1];
        LocationClient client = new LocationClient(RuntimeEnvironment.getApplication());
        client.registerLocationListener(l -> got[0] = l);
        client.start();
        TestSupport.waitFor(() -> got[0] != null);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Fujin_Web.class);
        it.putExtra("fujin_lat", got[0].getLatitude()).putExtra("fujin_lng", got[0].getLongitude())
                .putExtra("fujin_address", got[0].getAddrStr());
        Fujin_Web map = start(it);
        WebView wv = map.findViewById(R.id.webkitWebView1);
        // The map URL puts longitude before latitude, so 30.66,104.06 becomes local=104.06,30.66.
        // The key is a quoted keyword, URL-encoded as UTF-8.
        String base = LmqTools.BaseUrlMall + "ksb/api/map2?local=104.06,30.66&key=";
        assertEquals(base + URLEncoder.encode("'美食'", "utf-8"), shadowOf(wv).getLastLoadedUrl());
        // The fujin_jd button switches the keyword. The page it loads must list only hospitals
        // near this location, with no hospital from the other city and no hotel.
        map.findViewById(R.id.fujin_jd).performClick();
        assertEquals(base + URLEncoder.encode("'医院'", "utf-8"), shadowOf(wv).getLastLoadedUrl());
        String page = get(shadowOf(wv).getLastLoadedUrl());
        assertTrue(page, page.matches("(?s).*四川省人民医院.*四川大学华西医院.*") && !page.contains("绵阳市中心医院") && !page.contains("锦江宾馆"));
    }

    /**
     * Clicks next, lets a second of delayed work run, then checks the counter; for example, it
     * reads 2/2 after leaving the first of two questions.
     */
    private static void next(Test test, TextView page, String expect) {
        test.findViewById(R.id.test_bottom_gonext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(expect, page.getText().toString());
    }

    /** Taps a category tab (taps closer than half a second apart are ignored) and waits for the page to show text. */
    private static void category(Test test, int index, String text) throws InterruptedException {
        Thread.sleep(600);
        ((AdapterView<?>) test.findViewById(R.id.lv)).performItemClick(null, index, index);
        TestSupport.waitFor(() -> shown(test).contains(text));
    }

    private static String shown(Test test) {
        // Question and answer text reach the WebView as loaded data rather than as a URL; when
        // nothing is loaded yet, this returns an empty string.
        org.robolectric.shadows.ShadowWebView.LoadData d = shadowOf((WebView) test.findViewById(R.id.lianxi_test_title)).getLastLoadData();
        return d == null ? "" : d.data;
    }

    private static AlertDialog handIn() {
        AlertDialog d = null;
        // ProgressDialog extends AlertDialog, so spinners are skipped. The last other AlertDialog
        // shown is kept, and the result is null if none was shown.
        for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof AlertDialog && !(x instanceof ProgressDialog)) d = (AlertDialog) x;
        return d;
    }

    /**
     * The unchecked cast lets callers assign the result to its own activity type; a class missing
     * from the classpath is rethrown as a RuntimeException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent it) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the list shows adapter row index (headers not counted) and returns it. */
    private static View row(ListView lv, int index) {
        TestSupport.waitFor(() -> {
            // A fixed layout of 480 by 4000 pixels gives the list room to create its child views
            // without a window.
            lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 480, 4000);
            // getChildAt counts from the first visible position, so the child index is the row
            // plus the header count minus that position; for example, row 1 with one header and no
            // scrolling is child 2.
            return lv.getAdapter() != null && lv.getCount() > index + lv.getHeaderViewsCount()
                    && lv.getChildAt(index + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()) != null;
        });
        return lv.getChildAt(index + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static void tap(AdapterView<?> lv, int index) {
        // Only a ListView has header views. For other adapter views, the position equals the index
        // and no row view is passed to the click.
        int pos = index + (lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0);
        lv.performItemClick(lv instanceof ListView ? row((ListView) lv, index) : null, pos, lv.getAdapter().getItemId(pos));
    }

}
