/*
 * Tests for the exam-prep recommended list, the exam-type and app-module grids, and the two-level
 * second menu. Activities are built with Robolectric. Fragments are hosted by host() in a bare
 * FragmentActivity, so their views can be found through the activity. Each test checks the rows a
 * screen shows and then the intent or popup that tapping a row produces.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talderio.ksb.bk.BeiKao;
import com.zenretec.dingzhi.ChooseService;
import com.zenretec.fragment.ExamtypeFragment;
import com.zenretec.fragment.SoftAppListFragment;
import com.zenretec.home.NewHome_Beikao;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.tool.LmqTools;
import com.zenretec.ui.SecondMenu;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The exam-prep list, and the category screens showing their lists and opening what a row names. */
@RunWith(KsbTestRunner.class)
public class NewsuiMenusTest {
    @Before
    public void setUp() {
        // Called before each test, before any screen loads its data.
        TestSupport.server();
    }

    /**
     * Adds the fragment to the activity's content frame. executePendingTransactions runs the
     * commit immediately, so the fragment's views exist when this returns.
     */
    static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class, new Intent()).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    @Test
    public void examPrepListsChannel18NewsAndARowOpensIt() {
        NewHome_Beikao b = Robolectric.buildActivity(NewHome_Beikao.class, new Intent()).setup().get();
        ListView lv = b.findViewById(R.id.lv_tuijian);
        // The recommended list fills asynchronously; nine rows are expected from the stub data.
        TestSupport.waitFor(() -> NewsuiCategoryTest.rows(lv) == 9);
        assertTrue(NewsuiCategoryTest.row(lv, 0).contains("绵阳职称计算机考试成绩查询"));
        // Taps the second item past the headers; the opened article must resolve, through source
        // and index, to id 1008.
        lv.performItemClick(null, 1 + lv.getHeaderViewsCount(), 1);
        Intent open = TestSupport.next(b);
        assertEquals(AllNewsContent.class.getName(), open.getComponent().getClassName());
        assertEquals("1008", ((HashMap<?, ?>) ((List<?>) open.getSerializableExtra("source")).get(open.getIntExtra("index", -1))).get("id"));

        BeiKao k = Robolectric.buildActivity(BeiKao.class, new Intent()).setup().get();
        // BeiKao's back button must finish the activity.
        k.findViewById(R.id.back).performClick();
        assertTrue(k.isFinishing());
    }

    @Test
    public void examTypesOpenTheServiceChoiceAndAppModulesAreListed() {
        FragmentActivity a = host(new ExamtypeFragment());
        GridView grid = a.findViewById(R.id.gridView1);
        // The grid's adapter is set asynchronously, so its presence marks that the data has
        // arrived.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // getChildAt below needs real child views, and a GridView has them only after a layout
        // pass.
        NewsuiCategoryTest.layout(grid);
        assertTrue(NewsuiCategoryTest.row(grid, 0).contains("公务员考试"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = TestSupport.next(a);
        assertEquals(ChooseService.class.getName(), open.getComponent().getClassName());
        // The first exam type opens ChooseService carrying ksid "10".
        assertEquals("10", open.getStringExtra("ksid"));

        // Sets the current site before the module fragment is created, so SoftAppListFragment
        // lists that site's modules; three are expected.
        LmqTools.setCurrentAppId(a, "SITE-5107", "绵阳人事考试网", "", "绵阳市");
        FragmentActivity m = host(new SoftAppListFragment());
        GridView apps = m.findViewById(R.id.gridView1);
        TestSupport.waitFor(() -> apps.getAdapter() != null);
        assertEquals(3, apps.getAdapter().getCount()); // the current site's modules
        assertTrue(NewsuiCategoryTest.row(apps, 2).contains("招聘信息"));
    }

    @Test
    public void secondMenuShowsTheChildrenOfATappedMenu() {
        SecondMenu s = Robolectric.buildActivity(SecondMenu.class, new Intent()).setup().get();
        GridView gv = s.findViewById(R.id.secondmenu_gridView);
        NewsuiCategoryTest.layout(gv);
        // Asserted straight after layout with no waiting, so the four top-level entries are
        // expected to be present at once.
        assertEquals(4, gv.getAdapter().getCount());
        assertTrue(NewsuiCategoryTest.row(gv, 1).contains("测网速2"));
        // Tapping the second entry shows a popup whose own grid lists that entry's five children.
        gv.performItemClick(gv.getChildAt(1), 1, 1);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView children = pop.getContentView().findViewById(R.id.channel_item_child_gridView);
        assertEquals(5, children.getAdapter().getCount());
        assertTrue(NewsuiCategoryTest.row(children, 4).contains("户籍24"));
    }
}
