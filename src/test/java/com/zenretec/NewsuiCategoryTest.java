/*
 * Checks the news screens against the server for one chosen site. NewsTypeList, NewsTypeList2 and
 * NewsFragment load their news types, and choosing a type stores its id through LmqTools and opens
 * its list. NewsList loads news page by page until a toast reports no more data. Rows open an
 * article screen with the row's id and title. The static helpers count adapter rows without header
 * and footer and read a row's texts from a freshly built view, so no on-screen layout is needed.
 */
package com.zenretec;

import static com.zenretec.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenretec.adapter.NewsGroupsItem;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.fragment.NewsFragment;
import com.zenretec.horizontal.HorizontalListView;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;
import com.zenretec.ui.NewsList;
import com.zenretec.ui.NewsTypeChild;
import com.zenretec.ui.NewsTypeList;
import com.zenretec.ui.NewsTypeList2;
import com.zenretec.ui.WebPage;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News types from the server open their news page by page, and a row its article. */
@RunWith(KsbTestRunner.class)
public class NewsuiCategoryTest {
    @Before
    public void setUp() {
        TestSupport.server();
        // Fixes the current site before each test, so every screen loads that site's data.
        LmqTools.setCurrentAppId(RuntimeEnvironment.getApplication(), "SITE-5101", "四川人事考试网", "", "成都");
    }

    /** The adapter rows of a list without its header and footer rows. */
    static int rows(ListView lv) {
        // Gives 0 before an adapter is set, so waitFor predicates can poll safely; e.g. a count of
        // 5 with one header and one footer gives 3.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The texts of row i as its adapter draws it. */
    static List<String> row(AdapterView<?> v, int i) {
        // Builds the row view from the adapter rather than reading a laid-out child, adding the
        // header offset only for a ListView.
        return TestSupport.texts(v.getAdapter().getView(i + (v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0), null, v));
    }

    /**
     * Width is exactly 480 and height at most 4000, then the view is laid out at its measured
     * height, so a grid creates its children before getChildAt is used.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, v.getMeasuredHeight());
    }

    @Test
    public void typesOpenTheirNewsPageByPageAndARowItsArticle() {
        NewsTypeList t = Robolectric.buildActivity(NewsTypeList.class, new Intent()).setup().get();
        ExpandableListView types = t.findViewById(R.id.lv);
        TestSupport.waitFor(() -> types.getExpandableListAdapter() != null);
        assertEquals(4, types.getExpandableListAdapter().getGroupCount());
        assertTrue(TestSupport.texts(types.getExpandableListAdapter().getGroupView(1, false, null, types)).contains("报名通知"));
        // Clicks flat position 2 with id 2; the test expects type 103 to be stored and NewsList
        // started.
        types.performItemClick(null, 2, 2);
        Intent open = next(t);
        assertEquals(NewsList.class.getName(), open.getComponent().getClassName());
        assertEquals("103", LmqTools.getCurrentNewsTypeId(t));

        NewsList n = Robolectric.buildActivity(NewsList.class, open).setup().get();
        LikeNeteasePull2RefreshListView lv = n.findViewById(R.id.lv);
        // The first page of this type holds three rows.
        TestSupport.waitFor(() -> rows(lv) == 3);
        assertTrue(row(lv, 0).contains("成都成绩公布第1期"));
        // Reports that every row is visible, the first one and all rows counted, which the list
        // treats as reaching the end and loads the next page.
        lv.onScroll(lv, 0, lv.getCount(), lv.getCount());
        TestSupport.waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        // No more data leaves the count at 3, so nothing was appended.
        assertEquals(3, rows(lv));
        // The header offset makes this the second news row, whose id and title are checked on the
        // article intent.
        lv.performItemClick(null, 1 + lv.getHeaderViewsCount(), 1);
        Intent article = next(n);
        assertEquals(WebPage.class.getName(), article.getComponent().getClassName());
        assertEquals("7008", article.getStringExtra("id"));
        assertEquals("成都成绩公布第2期", article.getStringExtra("title"));
    }

    @Test
    public void typeGridAndChildTypesListTheirTypes() {
        NewsTypeList2 t = Robolectric.buildActivity(NewsTypeList2.class, new Intent()).setup().get();
        CustomGridView grid = t.findViewById(R.id.gridView1);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // Without layout the grid has no child at index 3 to click.
        layout(grid);
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(row(grid, 3).contains("政策法规"));
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(NewsList.class.getName(), next(t).getComponent().getClassName());
        assertEquals("104", LmqTools.getCurrentNewsTypeId(t));

        // The children are given as a JSON string inside the group item, and NewsTypeChild lists
        // them under the parent's title.
        NewsGroupsItem info = new NewsGroupsItem("2", "0", "报名通知", false,
                "[{\"id\":\"21\",\"parentid\":\"2\",\"title\":\"公务员报名\"},{\"id\":\"22\",\"parentid\":\"2\",\"title\":\"事业单位报名\"}]", false);
        NewsTypeChild c = Robolectric.buildActivity(NewsTypeChild.class, new Intent().putExtra("info", info)).setup().get();
        ListView children = c.findViewById(R.id.lv);
        TestSupport.waitFor(() -> children.getAdapter() != null);
        assertTrue(row(children, 1).contains("事业单位报名"));
        assertTrue(TestSupport.texts(c.getWindow().getDecorView()).contains("报名通知"));
    }

    @Test
    public void newsScreenShowsTypesAndTheNewsOfTheChosenOne() {
        NewsFragment f = Robolectric.buildActivity(NewsFragment.class, new Intent()).setup().get();
        HorizontalListView strip = f.findViewById(R.id.lv);
        ListView lv = f.findViewById(R.id.lv3);
        TestSupport.waitFor(() -> rows(lv) == 3);
        assertTrue(row(lv, 0).contains("成都考试公告第1期"));
        // The strip's third item is the type tapped next.
        assertTrue(row(strip, 2).contains("成绩"));
        strip.performItemClick(null, 2, 2);
        // The wait needs both the count and the first title, because the old list also has three
        // rows.
        TestSupport.waitFor(() -> rows(lv) == 3 && row(lv, 0).contains("成都成绩公布第1期"));
        lv.performItemClick(null, 1 + lv.getHeaderViewsCount(), 1);
        Intent open = next(f);
        assertEquals(AllNewsContent.class.getName(), open.getComponent().getClassName());
        // The article screen gets the whole news list plus an index, and the entry at that index
        // must carry id 7008; a missing index of -1 would throw instead.
        assertEquals("7008", ((HashMap<?, ?>) ((List<?>) open.getSerializableExtra("source")).get(open.getIntExtra("index", -1))).get("id"));
    }
}
