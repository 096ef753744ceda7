/*
 * Walks lookups across several screens, each built by hand with TestSupport.open from the Intent
 * that TestSupport.next returns for the screen before it. Answers flow back through receiveResult
 * on the caller's shadow, which is how picker choices reach Member_Search and Member_SearchKS.
 * pick is the shared step that finds a list or grid row by its text and clicks it. answer wraps
 * the start, pick and return round trip for pickers whose result goes straight back to the caller.
 */
package com.zenretec;

import static com.zenretec.TestSupport.next;
import static com.zenretec.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.member.Item_Search;
import com.zenretec.member.Member_AppIds;
import com.zenretec.member.Member_Search;
import com.zenretec.member.Member_SearchConditions;
import com.zenretec.member.Member_SearchKS;
import com.zenretec.search.SearchCondition;
import com.zenretec.search.SearchKS;
import com.zenretec.search.SearchResult;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Certificate lookup from the side menu through the category, year and exam pickers. */
@RunWith(KsbTestRunner.class)
public class LookupCategoryTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Clicks the row of adapter view id whose text is text, once the rows are there. */
    static void pick(Activity a, int id, String text) {
        AdapterView<?> v = a.findViewById(id);
        // Adapters may be set only after loading, so this waits for a non-null adapter with at
        // least one row; without it an empty list would fall straight through to the
        // AssertionError.
        TestSupport.waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() > 0);
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView and matches if any of its texts
            // equals text exactly; the first match is clicked and later duplicates are ignored.
            View row = v.getAdapter().getView(i, null, v);
            if (TestSupport.texts(row).contains(text)) {
                // The position doubles as the id argument.
                v.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** Runs picker c for the request the caller just sent, and hands its answer back. */
    private static Activity answer(Activity caller, Class<? extends Activity> c, int list, String text) {
        // The request's target is checked before c is built from it, so a wrong screen fails here
        // rather than later inside pick.
        Intent it = next(caller);
        assertEquals(c.getName(), it.getComponent().getClassName());
        Activity p = open(c, it);
        pick(p, list, text);
        // The picker's result code and data reach the caller under the same Intent the caller
        // started, so Robolectric routes them to that request's code.
        shadowOf(caller).receiveResult(it, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return p;
    }

    @Test
    public void categoryYearAndExamLeadToTheCertificate() {
        // The year row is matched against the current calendar year, so the test follows the clock
        // rather than a fixed year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        AppHome_New home = open(AppHome_New.class, new Intent());
        // Clears what the home screen started while opening, so the next(home) calls below see the
        // menu clicks' Intents.
        shadowOf(home).clearNextStartedActivities();
        ListView menu = home.findViewById(R.id.menulist);
        menu.performItemClick(null, 6, 6); // the side menu's 准考证查询
        Intent ticket = next(home);
        // Class, title and typeId are joined into one string so a single assertion checks all
        // three; the int extra defaults to 0 if missing.
        assertEquals(SearchCondition.class.getName() + " 准考证查询 3",
                ticket.getComponent().getClassName() + " " + ticket.getStringExtra("title") + " " + ticket.getIntExtra("typeId", 0));
        menu.performItemClick(null, 4, 4); // 证书查询
        Intent cert = next(home);
        assertEquals(SearchCondition.class.getName(), cert.getComponent().getClassName());
        SearchCondition c = open(SearchCondition.class, cert);
        assertEquals("证书查询", ((TextView) c.findViewById(R.id.title)).getText().toString());
        pick(c, R.id.gridView2, "" + year);
        pick(c, R.id.gridView1, "职称考试");
        // next(c) is read after the category pick, so the Intent used is the one that click
        // started.
        SearchKS ks = open(SearchKS.class, next(c));
        pick(ks, R.id.lv, "会计专业技术资格考试");
        SearchChengJi s = open(SearchChengJi.class, next(ks));
        ((EditText) s.findViewById(R.id.name)).setText("张三");
        ((EditText) s.findViewById(R.id.idcard)).setText("510101199001011234");
        s.findViewById(R.id.searchbt).performClick();
        Intent it = next(s);
        assertEquals(SearchResult.class.getName(), it.getComponent().getClassName());
        Activity r = open(SearchResult.class, it);
        ListView lv = r.findViewById(R.id.list);
        // Row 1 is checked, not row 0; its texts must be exactly the label and then the value.
        List<String> row = TestSupport.texts(lv.getAdapter().getView(1, null, lv));
        assertEquals("[证书编号, ZS2026-0001]", row.toString());
    }

    @Test
    public void memberSearchPickersChooseTypeSiteAndExam() {
        Member_Search search = open(Member_Search.class, new Intent());
        search.findViewById(R.id.search_type).performClick();
        answer(search, Member_SearchConditions.class, R.id.list, "证书");
        search.findViewById(R.id.search_appid).performClick();
        answer(search, Member_AppIds.class, R.id.list, "人事考试网（考试列表）");
        search.findViewById(R.id.search_exam).performClick();
        Intent it = next(search);
        Member_SearchKS ks = open(Member_SearchKS.class, it);
        // The exam list must have its adapter before its search bar is opened.
        TestSupport.waitFor(() -> ((ListView) ks.findViewById(R.id.lv)).getAdapter() != null);
        ks.findViewById(R.id.searchbarlinear).performClick();
        Intent find = next(ks);
        Item_Search item = open(Item_Search.class, find);
        ((EditText) item.findViewById(R.id.keyword)).setText("造价");
        pick(item, R.id.city_list, "二级造价工程师考试");
        // Results are delivered innermost first: Item_Search's pick goes to Member_SearchKS, and
        // only then is Member_SearchKS's own result passed to Member_Search, whose exam field must
        // then show the name.
        shadowOf(ks).receiveResult(find, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        shadowOf(search).receiveResult(it, shadowOf(ks).getResultCode(), shadowOf(ks).getResultIntent());
        assertEquals("二级造价工程师考试",
                ((TextView) search.findViewById(R.id.search_exam)).getText().toString());
    }
}
