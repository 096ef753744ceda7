/*
 * Checks score lookup by ID number from three entry points: the home tile screen built by
 * fromHome, the member search form, and SearchChengJi's input check. Each lookup's outcome is the
 * next started Intent, which shown opens as SearchResult and reduces to the texts on screen. One
 * matching record goes straight to SearchResult, two go through the Chengji_KS picker whose answer
 * is fed back with receiveResult, and none only toasts. fromHome stores the ID number in LmqTools
 * before the screen is built.
 */
package com.zenretec;

import static com.zenretec.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenretec.bm.newbm.Chengji_KS;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.member.Member_Search;
import com.zenretec.member.Member_Search_FromeHome;
import com.zenretec.search.SearchResult;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Score lookup by ID number on the sign-up server (results.ashx). */
@RunWith(KsbTestRunner.class)
public class LookupScoreTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Member_Search_FromeHome as the home "成绩" tile opens it, for the logged-in user's ID number. */
    private Member_Search_FromeHome fromHome(String cardid) {
        // Stored before buildActivity, so it is already in place while setup() creates and resumes
        // the screen.
        LmqTools.setLoginCardId(RuntimeEnvironment.getApplication(), cardid);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Member_Search_FromeHome.class);
        it.putExtra("isfromenewhome", true);
        it.putExtra("type", "21");
        it.putExtra("typename", "成绩");
        it.putExtra("typeId", "1");
        it.putExtra("search_appid", "659A87A1-275C-4CF9-B668-80533440BAEE");
        return Robolectric.buildActivity(Member_Search_FromeHome.class, it).setup().get();
    }

    private static List<String> shown(Intent it) {
        Activity a = Robolectric.buildActivity(SearchResult.class, it).setup().get();
        ListView lv = a.findViewById(R.id.list);
        // The list is measured and laid out at a fixed 1000 by 4000 size so its rows exist as
        // child views; the decor view's texts then include every row as well as the rest of the
        // screen.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1000, 4000);
        return TestSupport.texts(a.getWindow().getDecorView());
    }

    @Test
    public void homeTileShowsTheScoreOfTheLoggedInIdNumber() {
        Intent it = next(fromHome("510101199001011234"));
        assertEquals(SearchResult.class.getName(), it.getComponent().getClassName());
        List<String> texts = shown(it);
        assertTrue(texts.toString(), texts.contains("四川省公务员考试"));
        assertTrue(texts.toString(), texts.contains("总成绩") && texts.contains("140.5"));
        // The lookup also stored the record: the first type-1 entry carries exam id 9001.
        assertEquals("9001", LmqTools.getZhengShuList(RuntimeEnvironment.getApplication(), 1).get(0).get("examid"));
    }

    @Test
    public void unknownIdNumberShowsTheServerMessage() {
        fromHome("110101199003070011");
        // Exactly one toast is expected, and its text must be the server's message.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("没有查询到成绩信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoRecordsOpenChengjiKsAndThePickedOneIsShown() {
        Member_Search_FromeHome home = fromHome("510101199202022345");
        Intent pick = next(home);
        assertEquals(Chengji_KS.class.getName(), pick.getComponent().getClassName());
        Chengji_KS ks = Robolectric.buildActivity(Chengji_KS.class, pick).setup().get();
        ListView lv = ks.findViewById(R.id.list);
        // This ID number has two records, so the picker lists two rows and position 1, the second,
        // is chosen.
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, 1);
        shadowOf(home).receiveResult(pick, shadowOf(ks).getResultCode(), shadowOf(ks).getResultIntent());
        // After the pick arrives, the home screen starts SearchResult, whose texts must show the
        // chosen record's subject and score.
        List<String> texts = shown(next(home));
        assertTrue(texts.toString(), texts.contains("经济法基础") && texts.contains("71"));
    }

    @Test
    public void memberSearchFindsTheScoreForTheTypedIdNumber() {
        Member_Search search = Robolectric.buildActivity(Member_Search.class, new Intent()).setup().get();
        // The pickers are not opened; each is answered directly with a hand-built result: type 21
        // named 成绩 with typeid 1, then the app id the home tile uses.
        Intent type = new Intent().putExtra("appid", "21").putExtra("appname", "成绩").putExtra("typeid", 1);
        search.findViewById(R.id.search_type).performClick();
        // getNextStartedActivity gives the picker request just started, which receiveResult needs
        // to deliver the answer under that request's code.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK, type);
        Intent app = new Intent().putExtra("appid", "659A87A1-275C-4CF9-B668-80533440BAEE").putExtra("appname", "考生之家");
        search.findViewById(R.id.search_appid).performClick();
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK, app);
        ((EditText) search.findViewById(R.id.idcard)).setText("510101199001011234");
        search.findViewById(R.id.nextbt).performClick();
        List<String> texts = shown(next(search));
        assertTrue(texts.toString(), texts.contains("申论") && texts.contains("68"));
    }

    @Test
    public void emptyNameIsRefusedWithoutARequest() {
        Intent it = new Intent().putExtra("typeId", "1").putExtra("title", "成绩").putExtra("ksname", "x").putExtra("selectedks", "9001");
        SearchChengJi s = Robolectric.buildActivity(SearchChengJi.class, it).setup().get();
        List<Runnable> requests = new ArrayList<>();
        // From here every AsyncTask is queued in the list rather than run.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ((EditText) s.findViewById(R.id.idcard)).setText("510101199001011234");
        s.findViewById(R.id.searchbt).performClick();
        // Only the ID number is filled in, so the name check must toast its prompt and leave the
        // request list empty.
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());
    }
}
