/*
 * Tests the search box Mall_search_list and the result list NewsSearch. The box passes its keyword
 * to NewsSearch in the intent and keeps it in a history list that shows again on resume.
 * NewsSearch lists the server's matches, must send no request for a blank keyword, and must not
 * leave a spinner behind when two searches overlap. To count or hold back requests, the tests
 * replace the executor of paused AsyncTasks with a list, so a task runs only when the test runs
 * it.
 */
package com.zenretec;

import static com.zenretec.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.home.Mall_search_list;
import com.zenretec.ksb.R;
import com.zenretec.news.NewsSearch;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The search box (news mode) with its history, then the matches of the server. */
@RunWith(KsbTestRunner.class)
public class FeedSearchTest {
    @Test
    public void aKeywordHandedInStandsInTheBox() {
        // EXTRA_KEY_KEYWORD fills the box in advance; no server is started, because nothing is
        // searched.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Mall_search_list.class)
                .putExtra(Mall_search_list.EXTRA_KEY_KEYWORD, "面试");
        Mall_search_list box = Robolectric.buildActivity(Mall_search_list.class, it).setup().get();
        assertEquals("面试", ((EditText) box.findViewById(R.id.tab_bar_keyword_et)).getText().toString());
    }

    @Test
    public void keywordIsKeptInHistoryAndMatchesAreShownEmptyKeywordIsRefused() {
        TestSupport.server();
        Context c = RuntimeEnvironment.getApplication();
        LmqTools.addGuanZhu(c, "1");
        ActivityController<Mall_search_list> box = Robolectric.buildActivity(Mall_search_list.class,
                new Intent(c, Mall_search_list.class).putExtra("searchtype", 1)).setup();
        EditText keyword = box.get().findViewById(R.id.tab_bar_keyword_et);
        shadowOf(box.get()).setCurrentFocus(keyword); // the user taps into the box
        keyword.setText("面试");
        // The search action of the keyboard hands in the keyword, which the started intent carries
        // as keyword.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent it = shadowOf(box.get()).getNextStartedActivity();
        assertEquals("面试", it.getStringExtra("keyword"));
        box.pause().resume(); // back from the results: the history shows the keyword
        ListView history = box.get().findViewById(R.id.search_history_lv);
        assertEquals("面试", history.getAdapter().getItem(0));

        NewsSearch search = Robolectric.buildActivity(NewsSearch.class, it).setup().get();
        ListView lv = search.findViewById(R.id.lv3);
        // Once the adapter is set, titles are read only between the header and footer views.
        waitFor(() -> lv.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_title)).getText().toString());
        }
        assertEquals("[成都公务员面试资格复审通知]", titles.toString()); // type 1 only

        List<Runnable> requests = new ArrayList<>();
        // From here on, AsyncTasks are queued in requests instead of running, so an empty list
        // shows that the blank keyword started no search.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ((EditText) search.findViewById(R.id.searchbar_keyword)).setText("  ");
        search.findViewById(R.id.searchbar_searchbt).performClick();
        assertTrue(requests.isEmpty());
    }

    @Test
    public void twoKeystrokesBeforeAnAnswerLeaveNoSpinner() {
        TestSupport.server();
        Context c = RuntimeEnvironment.getApplication();
        NewsSearch search = Robolectric.buildActivity(NewsSearch.class, new Intent(c, NewsSearch.class).putExtra("keyword", "面试")).setup().get();
        waitFor(() -> ((ListView) search.findViewById(R.id.lv3)).getAdapter() != null);
        List<Runnable> requests = new ArrayList<>();
        // Each text change starts a search task; because both are held in requests, both are
        // outstanding before either answers.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        EditText box = search.findViewById(R.id.searchbar_keyword);
        box.setText("面");
        box.setText("面试"); // typed before the first search answers
        assertEquals(2, requests.size());
        // Running both tasks and then draining the main looper delivers both answers; after that,
        // no progress spinner may remain shown.
        requests.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.noSpinnerShown());
    }
}
