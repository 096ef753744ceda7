/*
 * Tests the home tab of AppHome_New: its feed list, the next page on scrolling, opening an
 * article, recreation and changing the city. setUp follows three categories and sets the last city
 * before building the activity, then waits until the list holds the feed of that city. The private
 * helpers read rows through the header wrapper's inner adapter, where row 0 is the banner header,
 * so the row numbers in these tests count that header.
 */
package com.zenretec;

import static com.zenretec.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.cityselectforcity.CityList;
import com.zenretec.home.AppHome_New;
import com.zenretec.home.Home_First_New3;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home feed and the city change of the home tab (home.Home_First_New3 in AppHome_New). */
@RunWith(KsbTestRunner.class)
public class FeedHomeTest {
    private AppHome_New home;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.server();
        Context c = RuntimeEnvironment.getApplication();
        // The followed categories and the last city are stored before setup, so they are in place
        // when the home tab first loads.
        LmqTools.addGuanZhu(c, "1");
        LmqTools.addGuanZhu(c, "2");
        LmqTools.addGuanZhu(c, "3");
        LmqTools.setLastLoadCity(c, "成都市");
        home = Robolectric.buildActivity(AppHome_New.class).setup().get();
        list = home.findViewById(R.id.lv3);
        waitFor(() -> rows() > 2 && !titles().toString().contains("绵阳")); // the feed of 成都 is in
    }

    /** Rows of the feed adapter (row 0 is the header with banner and tiles). */
    private int rows() {
        // Counts through the wrapped adapter, which leaves out the ListView's own header and
        // footer views; no adapter yet counts as zero rows.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private View row(int r) {
        // Builds a fresh view for row r on each call, with no recycled view, so every read sees
        // the row as the adapter binds it at that moment.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(r, null, list);
    }

    private String rowTitle(int r) {
        return ((TextView) row(r).findViewById(R.id.item_title)).getText().toString();
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the banner row; with 22 rows, for example, it yields 21 titles.
        for (int r = 1; r < rows(); r++) out.add(rowTitle(r));
        return out;
    }

    @Test
    public void feedShowsBannersAndNewsPagesOnAndOpensTheTappedArticle() {
        waitFor(() -> ((ViewPager) row(0).findViewById(R.id.guidePages)).getAdapter() != null);
        assertEquals(3, ((ViewPager) row(0).findViewById(R.id.guidePages)).getAdapter().getCount());
        assertEquals("成都职称计算机考试报名通知", rowTitle(1)); // newest first
        assertEquals(22, rows()); // header, the first 20 followed news of 成都 or nationwide, the ad slot
        int tagged = titles().indexOf("全国公务员笔试成绩查询公告") + 1; // a recommended (attr c) row shows the tag
        assertEquals(View.VISIBLE, row(tagged).findViewById(R.id.home_bm_tj).getVisibility());
        // Row 2 is an ordinary row, so its tag stays gone.
        assertEquals(View.GONE, row(2).findViewById(R.id.home_bm_tj).getVisibility());

        waitFor(() -> { // pull up to the end: the next page comes
            // Each check selects the last adapter row before the footers, and the check repeats
            // until the list has grown past the 22 rows of the first page.
            list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
            return rows() > 22;
        });
        assertTrue(rowTitle(rows() - 1).startsWith("全国") || rowTitle(rows() - 1).startsWith("成都"));

        int r = 7;
        String title = rowTitle(r);
        // ListView positions include its header views, so adapter row r is clicked at position r
        // plus the header count, while the id argument stays r.
        list.performItemClick(null, r + list.getHeaderViewsCount(), r);
        Intent it = shadowOf(home).getNextStartedActivity();
        assertEquals(AllNewsContent.class.getName(), it.getComponent().getClassName());
        List<HashMap<String, Object>> source = (List<HashMap<String, Object>>) it.getSerializableExtra("source");
        // The source list and the index extra together must point at the clicked title.
        assertEquals(title, source.get(it.getIntExtra("index", -1)).get("title"));
    }

    @Test
    public void afterARotationOneHomeTabIsShown() {
        ActivityController<AppHome_New> rotated = Robolectric.buildActivity(AppHome_New.class).setup();
        // Recreating restores fragments from saved state. Exactly one visible Home_First_New3 must
        // remain, so a restored tab and a newly added one are never both shown.
        rotated.recreate();
        int shown = 0;
        for (Fragment f : rotated.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof Home_First_New3 && f.isVisible()) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void chosenCityIsStoredAndTheFeedReloadsForIt() {
        home.findViewById(R.id.selectapp).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(CityList.class.getName(), pick.getComponent().getClassName());
        CityList cities = Robolectric.buildActivity(CityList.class, pick).setup().get();
        ListView lv = cities.findViewById(R.id.city_list);
        int i = 0;
        while (!"绵阳市".equals(lv.getAdapter().getItem(i))) i++;
        lv.performItemClick(null, i, i);
        // Picking a city finishes CityList; its result is handed to home by hand, because
        // Robolectric does not pass results between activities.
        assertTrue(cities.isFinishing());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

        assertEquals("绵阳市", LmqTools.getLastLoadCity(home));
        waitFor(() -> titles().toString().contains("绵阳"));
        assertFalse(titles().toString().contains("成都"));
        // The selector shows the city name without its trailing 市.
        assertEquals("绵阳", ((TextView) home.findViewById(R.id.selectapp)).getText().toString());
    }
}
