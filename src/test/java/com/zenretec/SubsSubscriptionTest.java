/*
 * Checks the subscription flow for a site's categories through AppList, AddDingYue, MyDingYue,
 * DingYueListFragment and DingYueManage. The first test subscribes through the screens themselves.
 * The others seed subscriptions for SITE-5101 with LmqTools.saveDingYue, keep DingYueListFragment
 * alive in an ActivityController and cancel in DingYueManage. Calling pause().resume() on that
 * controller is how the tests make the pages pick up the changed subscriptions, and recreate()
 * checks the pages after a rebuild.
 */
package com.zenretec;

import static com.zenretec.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zenretec.dingyue.AddDingYue;
import com.zenretec.dingyue.DingYueListFragment;
import com.zenretec.dingyue.DingYueManage;
import com.zenretec.dingyue.MyDingYue;
import com.zenretec.ksb.AppList;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A site's categories are subscribed, listed with their articles, and cancelled. */
@RunWith(KsbTestRunner.class)
public class SubsSubscriptionTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void addedCategoriesShowUnderTheSiteWithTheirArticles() {
        // The AddDingYue tag makes a picked site lead to AddDingYue.
        AppList apps = open(AppList.class, new Intent().putExtra("tag", AppList.APPTAg_AddDingYue));
        ListView sites = apps.findViewById(R.id.lv);
        TestSupport.waitFor(() -> sites.getChildCount() == 2);
        SubsTestSupport.tap(sites, 0);
        AddDingYue add = open(AddDingYue.class, shadowOf(apps).getNextStartedActivity());
        GridView cats = add.findViewById(R.id.gridView1);
        // The site offers four categories; cells 0 and 2 are subscribed.
        TestSupport.waitFor(() -> cats.getChildCount() == 4);
        SubsTestSupport.tap(cats, 0);
        SubsTestSupport.tap(cats, 2);
        add.findViewById(R.id.submit).performClick();
        assertEquals("订阅成功！", ShadowToast.getTextOfLatestToast());

        // Each screen is opened from the Intent the previous one started, so the extras flow as
        // they do in the app.
        MyDingYue mine = open(MyDingYue.class, shadowOf(add).getNextStartedActivity());
        ListView mySites = mine.findViewById(R.id.lv);
        TestSupport.waitFor(() -> mySites.getChildCount() == 1);
        assertTrue(TestSupport.texts(mySites).contains("四川人事考试网"));
        SubsTestSupport.tap(mySites, 0);
        DingYueListFragment pages = open(DingYueListFragment.class, shadowOf(mine).getNextStartedActivity());
        // Two subscribed categories must give two pages; the first page's article loads from the
        // server, so it is awaited.
        assertEquals(2, ((ViewPager) pages.findViewById(R.id.viewpager)).getAdapter().getCount());
        TestSupport.waitFor(() -> TestSupport.texts(pages.findViewById(R.id.viewpager)).contains("成都考试公告第1期"));
    }

    @Test
    public void cancelledCategoryLeavesTheManageListAndThePages() {
        // Seeds two categories for SITE-5101 as "id,name" strings without going through
        // AddDingYue.
        LmqTools.saveDingYue(org.robolectric.RuntimeEnvironment.getApplication(), Arrays.asList("101,考试公告", "103,成绩公布"), "SITE-5101");
        Intent site = new Intent().putExtra("appid", "SITE-5101");
        // The pages are built before the cancel and kept in a controller so they can be paused and
        // resumed afterwards.
        ActivityController<DingYueListFragment> pages = Robolectric.buildActivity(DingYueListFragment.class, site).setup();
        DingYueManage manage = open(DingYueManage.class, site);
        ListView rows = manage.findViewById(R.id.lv);
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        // Cancels the first row, 101, so only 103 must stay saved.
        rows.getChildAt(0).findViewById(R.id.cancel).performClick();
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("103,成绩公布", LmqTools.getDingYueListStr(manage, "SITE-5101"));
        // Pausing and resuming is expected to make the pages reread the saved subscriptions and
        // drop the cancelled one.
        pages.pause().resume();
        assertEquals(1, ((ViewPager) pages.get().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void moreGridOfTheOldListClosesWhenACancelShortensIt() {
        LmqTools.saveDingYue(org.robolectric.RuntimeEnvironment.getApplication(),
                Arrays.asList("101,考试公告", "102,报名通知", "103,成绩公布", "104,政策法规"), "SITE-5101");
        Intent site = new Intent().putExtra("appid", "SITE-5101");
        ActivityController<DingYueListFragment> pages = Robolectric.buildActivity(DingYueListFragment.class, site).setup();
        // showmorebt opens the grid of subscribed categories; the grid is kept so it can be
        // checked again after the resume.
        pages.get().findViewById(R.id.showmorebt).performClick();
        GridView more = pages.get().findViewById(R.id.gridView1);
        assertEquals(View.VISIBLE, more.getVisibility());
        DingYueManage manage = open(DingYueManage.class, site);
        ListView rows = manage.findViewById(R.id.lv);
        TestSupport.waitFor(() -> rows.getChildCount() == 4);
        // Cancelling the fourth row, 104, leaves three subscriptions.
        rows.getChildAt(3).findViewById(R.id.cancel).performClick();
        TestSupport.waitFor(() -> rows.getChildCount() == 3);
        pages.pause().resume();
        assertEquals(View.GONE, more.getVisibility()); // its cells were the four subscriptions
    }

    @Test
    public void recreatedPagesShowTheSameArticles() {
        LmqTools.saveDingYue(org.robolectric.RuntimeEnvironment.getApplication(), Arrays.asList("101,考试公告", "103,成绩公布"), "SITE-5101");
        // Builds the pages for SITE-5101 from the two seeded categories.
        ActivityController<DingYueListFragment> pages = Robolectric.buildActivity(DingYueListFragment.class, new Intent().putExtra("appid", "SITE-5101")).setup();
        // The article is awaited before recreate, so the second wait shows that the rebuilt pages
        // load it again.
        TestSupport.waitFor(() -> TestSupport.texts(pages.get().findViewById(R.id.viewpager)).contains("成都考试公告第1期"));
        pages.recreate(); // as on turning the phone: the pages come back through their no-argument constructor
        TestSupport.waitFor(() -> TestSupport.texts(pages.get().findViewById(R.id.viewpager)).contains("成都考试公告第1期"));
    }
}
