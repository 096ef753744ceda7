/*
 * Tests for the older news search screen and the web-view activities. The search test types a
 * keyword, checks the matching rows, and opens one of them in WebPage, which must show the article
 * body. It then pages past the end and confirms that a new keyword starts again at the first page.
 * The second test covers WebPages_Scan's back button, which asks the page through JavaScript
 * before closing, and Url_Web's URL loading.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenretec.home.Url_Web;
import com.zenretec.ksb.R;
import com.zenretec.ksb.WebPages_Scan;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.ui.NewsSearch;
import com.zenretec.ui.WebPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The legacy news search, and the web pages loading what they are given. */
@RunWith(KsbTestRunner.class)
public class NewsuiWebTest {
    @Before
    public void setUp() {
        // Called before each test; the web test below also uses its return value as the server
        // base URL.
        TestSupport.server();
    }

    @Test
    public void searchShowsTheMatchesOfTheKeywordAndARowOpensItsArticle() {
        NewsSearch s = Robolectric.buildActivity(NewsSearch.class, new Intent()).setup().get();
        ((EditText) s.findViewById(R.id.searchbar_keyword)).setText("成绩");
        s.findViewById(R.id.searchbt).performClick();
        LikeNeteasePull2RefreshListView lv = s.findViewById(R.id.lv);
        // Waits for any rows, then requires exactly three matches for "成绩".
        TestSupport.waitFor(() -> NewsuiCategoryTest.rows(lv) > 0);
        assertEquals(3, NewsuiCategoryTest.rows(lv));
        assertTrue(NewsuiCategoryTest.row(lv, 0).contains("全国公务员笔试成绩查询公告"));
        assertTrue(NewsuiCategoryTest.row(lv, 1).contains("绵阳职称计算机考试成绩查询"));
        // Taps the third match, whose article id is 1008.
        lv.performItemClick(null, 2 + lv.getHeaderViewsCount(), 2);
        Intent article = TestSupport.next(s);
        assertEquals("1008", article.getStringExtra("id"));

        // The search's intent is handed straight to WebPage. The article arrives as HTML given to
        // loadData, so it is checked both in the WebView's last loaded data and in the text
        // visible on screen.
        WebPage w = Robolectric.buildActivity(WebPage.class, article).setup().get();
        WebView wv = w.findViewById(R.id.webkitWebView1);
        TestSupport.waitFor(() -> shadowOf(wv).getLastLoadData() != null);
        assertTrue(shadowOf(wv).getLastLoadData().data.contains("成都事业单位考试成绩发布"));
        assertTrue(TestSupport.texts(w.getWindow().getDecorView()).contains("成都事业单位考试成绩发布"));

        // Calls load-more directly, past the last match, so the screen's page number is advanced
        // before the next search.
        s.loadData(1); // the list's load-more, past the last match
        TestSupport.settle();
        ((EditText) s.findViewById(R.id.searchbar_keyword)).setText("面试");
        s.findViewById(R.id.searchbt).performClick(); // a new keyword starts at page 1 again
        // A new keyword must list its own first match in row 0; a search that kept the advanced
        // page would show no such row.
        TestSupport.waitFor(() -> NewsuiCategoryTest.row(lv, 0).contains("成都公务员面试资格复审通知"));
    }

    @Test
    public void scanPageAsksThePageBeforeClosingAndUrlWebLoadsItsUrl() {
        // The scan page is opened on a stub-server URL built from the base that server() returns.
        String url = TestSupport.server() + "h5/Home/index";
        WebPages_Scan p = Robolectric.buildActivity(WebPages_Scan.class, new Intent().putExtra("url", url)).setup().get();
        WebView wv = p.findViewById(R.id.webkitWebView1);
        // The page loads the given URL unchanged.
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        p.findViewById(R.id.back).performClick();
        // Back does not close at once; it first evaluates IsActionBack() in the page.
        assertEquals("IsActionBack()", shadowOf(wv).getLastEvaluatedJavascript());
        // A "true" answer makes the activity run the page's own ActionBack() and stay open; a
        // "false" answer finishes it.
        shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("javascript:ActionBack()", shadowOf(wv).getLastLoadedUrl());
        assertFalse(p.isFinishing());
        shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(p.isFinishing());

        Url_Web u = Robolectric.buildActivity(Url_Web.class, new Intent().putExtra("url", url).putExtra("title", "报名人数查询")).setup().get();
        // Url_Web appends a session query parameter to the given URL; in this test its value is
        // empty.
        assertEquals(url + "?session=", shadowOf((WebView) u.findViewById(R.id.webkitWebView1)).getLastLoadedUrl());
    }
}
