/*
 * Checks the region and site chooser AppList against the stub server's areas and sites. setUp
 * builds AppList, waits for its first two sites and keeps the area grid and site list in fields.
 * The first test picks an area and then a site. It follows the effects to the saved current site,
 * a frame broadcast and an AppHome_New that is already running. The second test opens the full
 * area grid and picks an area with no sites.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.AppList;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing the region and site: AppList against the server's areas and sites. */
@RunWith(KsbTestRunner.class)
public class SubsRegionTest {
    private AppList list;
    private GridView areas;
    private ListView sites;

    @Before
    public void setUp() {
        TestSupport.server();
        list = Robolectric.buildActivity(AppList.class, new Intent()).setup().get();
        areas = list.findViewById(R.id.gridView1);
        sites = list.findViewById(R.id.lv);
        // Two sites is the count the area shown first is expected to list.
        TestSupport.waitFor(() -> sites.getAdapter() != null && sites.getChildCount() == 2);
    }

    @Test
    public void pickedSiteOfPickedAreaBecomesCurrentAndHomeIsTold() {
        // A follow and a last city are saved before the home is built, so the home stays up
        // instead of starting Guanzhu.
        LmqTools.addGuanZhu(list, "1");
        LmqTools.setLastLoadCity(list, "成都市");
        AppHome_New home = Robolectric.buildActivity(AppHome_New.class).setup().get();
        ListView feed = home.findViewById(R.id.lv3);
        assertTrue(TestSupport.texts(sites).contains("四川人事考试网"));
        // Twelve cells show before the more cell is tapped; the second test taps cell 11, the last
        // of them, to get all 15.
        assertEquals(12, areas.getAdapter().getCount());
        // Switching to area 1 and back to area 0 checks that the sites reload on each change.
        SubsTestSupport.tap(areas, 1);
        TestSupport.waitFor(() -> TestSupport.texts(sites).contains("北京人事考试网"));
        SubsTestSupport.tap(areas, 0);
        TestSupport.waitFor(() -> TestSupport.texts(sites).contains("绵阳人事考试网"));
        SubsTestSupport.tapText(sites, "绵阳人事考试网");
        // The pick is saved as the current appid and as the site's province.
        assertEquals("SITE-5107", LmqTools.getCurrentAppid(list));
        assertEquals("四川", LmqTools.getLastProvince(list));
        // The first broadcast of this test is the one the pick sends, with frametype 8.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.zenretec.myhomeframereceiver", told.getAction());
        assertEquals(8, told.getIntExtra("frametype", 0));
        assertTrue(list.isFinishing());
        // home: the side menu's site row names the site, and the feed shows the site city's news
        ListView menu = home.findViewById(R.id.menulist);
        // Row 8 of the side menu is checked as the site row; its view is built fresh from the
        // adapter, not read from the screen.
        TestSupport.waitFor(() -> TestSupport.texts(menu.getAdapter().getView(8, null, menu)).contains("绵阳人事考试网"));
        TestSupport.waitFor(() -> {
            ListAdapter rows = ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
            // The feed's adapter wraps header views, so rows are read from the wrapped adapter.
            // The loop starts at row 1 and never checks row 0.
            for (int i = 1; i < rows.getCount(); i++) if (TestSupport.texts(rows.getView(i, null, feed)).contains("绵阳公务员考试报名入口开通")) return true;
            return false;
        });
    }

    @Test
    public void moreShowsEveryAreaAndAnAreaWithoutSitesEmptiesTheListQuietly() {
        // Tapping cell 11 is expected to expand the grid to 15 areas.
        SubsTestSupport.tap(areas, 11);
        TestSupport.waitFor(() -> areas.getAdapter().getCount() == 15);
        SubsTestSupport.tap(areas, 13);
        // An area without sites must set the list's adapter to null and show no toast.
        TestSupport.waitFor(() -> sites.getAdapter() == null);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
