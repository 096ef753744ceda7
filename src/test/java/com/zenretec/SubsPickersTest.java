/*
 * Checks the site picker WebSiteList, its search screen WebSite_Search and the province list
 * MainActivity. The site tests build WebSiteList through sites(), which waits for the 四川人事考试网 row.
 * They then check the result Intent a pick sets, the history LmqTools keeps, the search result
 * handed back through receiveResult, and the letter bar's jump. The province test reads the
 * adapter order and the toast a pick shows.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenretec.cityselectforcity.WebSiteList;
import com.zenretec.cityselectforcity.WebSiteModel;
import com.zenretec.cityselectforcity.WebSite_Search;
import com.zenretec.cityselectforprovince.MainActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The site and province pickers: WebSiteList, WebSite_Search and the province list. */
@RunWith(KsbTestRunner.class)
public class SubsPickersTest {
    /**
     * The appid the tests expect for 四川人事考试网, both in the result Intent and in the saved history.
     */
    private static final String SC = "7AD128F4-EF59-49B8-8506-36A8FA811B50";

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Builds the site list and waits until its rows from the server are shown, so later taps can
     * find them.
     */
    private WebSiteList sites() {
        WebSiteList list = Robolectric.buildActivity(WebSiteList.class).setup().get();
        ListView rows = list.findViewById(R.id.city_list);
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(rows, "四川人事考试网") != null);
        return list;
    }

    @Test
    public void pickedSiteIsReturnedAndRemembered() {
        WebSiteList list = sites();
        SubsTestSupport.tapText(list.findViewById(R.id.city_list), "四川人事考试网");
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(SC, shadowOf(list).getResultIntent().getStringExtra("appid"));
        assertEquals("四川人事考试网", shadowOf(list).getResultIntent().getStringExtra("appname"));
        // The history entry is the name, '#' and the appid; contains checks only this entry, not
        // the history's whole form.
        assertTrue(LmqTools.getHistoryWebSite(list).contains("四川人事考试网#" + SC));
    }

    @Test
    public void searchByInitialsNarrowsTheSitesAndItsPickIsReturned() {
        WebSiteList list = sites();
        // The search bar starts WebSite_Search; its Intent is kept both to build that screen and
        // to hand the result back.
        list.findViewById(R.id.searchbarlinear).performClick();
        Intent toSearch = shadowOf(list).getNextStartedActivity();
        WebSite_Search search = Robolectric.buildActivity(WebSite_Search.class, toSearch).setup().get();
        ListView found = search.findViewById(R.id.city_list);
        ((EditText) search.findViewById(R.id.keyword)).setText("sc");
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(found, "四川人事考试网") != null);
        assertNull(SubsTestSupport.rowWith(found, "考生之家"));
        SubsTestSupport.tapText(found, "四川人事考试网");
        // Results do not pass between Robolectric activities on their own, so the search screen's
        // result Intent is fed to the list with the same request Intent.
        shadowOf(list).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The list must pass the search pick on as its own result and then finish.
        assertEquals(SC, shadowOf(list).getResultIntent().getStringExtra("appid"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void provincesAreListedInPinyinOrderAndPicked() {
        MainActivity provinces = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = provinces.findViewById(R.id.lvContact);
        // Waits for both an adapter and shown rows, since the list is filled after setup.
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        // Pinyin order puts 北京 (beijing) before 广东 (guangdong).
        assertEquals("北京", rows.getAdapter().getItem(0));
        assertEquals("广东", rows.getAdapter().getItem(1));
        SubsTestSupport.tapText(rows, "广东");
        assertEquals("选择了广东", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchedLetterScrollsToItsFirstSite() {
        WebSiteList list = sites();
        ListView rows = list.findViewById(R.id.city_list);
        View letters = list.findViewById(R.id.cityLetterListView);
        // Aims at the middle of the S band of a 26-letter bar split evenly: ('S' - 'A' + 0.5) / 26
        // = 18.5 / 26, about 0.71 of its height.
        float y = letters.getHeight() * ('S' - 'A' + 0.5f) / 26;
        // Only an ACTION_DOWN at x 1 is sent, so the list must select its row on touch down.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
        // The selected position must hold the first site under S, 四川人事考试网 (sichuan).
        assertEquals("四川人事考试网", ((WebSiteModel) rows.getItemAtPosition(rows.getSelectedItemPosition())).getWebsiteName());
    }
}
