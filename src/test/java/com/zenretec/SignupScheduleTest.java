/*
 * Tests the exam schedule tab of the home screen. Its pager holds the followed page at index 0,
 * the all-exams page filtered by the last loaded city at 1, and the past page at 2. Logged out,
 * the followed page stays empty and its strip entry sends to Login. After login, a pause and
 * resume refills the pages, and a frametype 21 broadcast reloads the followed page. A second test
 * recreates the home activity while logged out and checks that the tab comes back resumed.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenretec.home.AppHome_New;
import com.zenretec.home.KsRcFragment_New;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The schedule tab shows followed, all (by city) and past exams. */
@RunWith(KsbTestRunner.class)
public class SignupScheduleTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Reads page i of the tab's pager as the rows of its list joined by newlines. A page whose
     * view is not created yet, or whose list is hidden, reads as "", so callers can use length() >
     * 0 as a loaded check.
     */
    private static String page(KsRcFragment_New tab, int i) {
        ViewPager pager = tab.getView().findViewById(R.id.viewpager);
        Fragment child = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        if (child.getView() == null) return "";
        ListView lv = child.getView().findViewById(R.id.list);
        List<String> rows = SignupTests.rows(lv);
        return lv.getVisibility() == android.view.View.VISIBLE ? String.join("\n", rows) : "";
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void allByCityForEveryoneFollowedAndPastAfterLogin() throws Exception {
        LmqTools.setLastLoadCity(RuntimeEnvironment.getApplication(), "成都市");
        ActivityController<AppHome_New> home = Robolectric.buildActivity(AppHome_New.class, new Intent()).setup();
        home.get().findViewById(R.id.home_tab_1).performClick();
        // Once its button is clicked, the schedule tab is taken to be entry 1 of the fragment
        // manager's list; the cast fails if another fragment is there.
        KsRcFragment_New tab = (KsRcFragment_New) home.get().getSupportFragmentManager().getFragments().get(1);
        TestSupport.waitFor(() -> page(tab, 1).contains("2030年成都市事业单位招聘"));
        String all = page(tab, 1);
        assertTrue(all, all.contains("2030年四川省公务员考试"));
        assertFalse(all, all.contains("绵阳") || all.contains("2020"));

        // logged out, the followed tab sends to Login
        AdapterView<?> strip = tab.getView().findViewById(R.id.lv);
        strip.performItemClick(null, 0, 0);
        assertEquals(Login.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // Without a login, the followed page shows no rows at all.
        assertEquals("", page(tab, 0));

        // back from Login, the pages reload with the user's follows
        SignupTests.login();
        // Pausing and resuming the same activity is what triggers the reload here; no new activity
        // is built, so tab still refers to the same fragment.
        home.pause().resume();
        TestSupport.waitFor(() -> page(tab, 0).length() > 0 && page(tab, 2).length() > 0);
        assertTrue(page(tab, 0).contains("2030年四川省公务员考试"));
        assertFalse(page(tab, 0).contains("2020年职称计算机考试"));
        assertTrue(page(tab, 2).contains("2020年职称计算机考试"));
        assertTrue(LmqTools.hasKsrc_gz(home.get(), "901"));

        // a follow changed elsewhere (frametype 21) reloads the followed page
        SignupTests.get("newapi/attenexam?areaid=510100&examid=101&extist=1&uid=1001");
        home.get().sendBroadcast(new Intent("com.zenretec.myhomeframereceiver").putExtra("frametype", 21));
        TestSupport.waitFor(() -> !page(tab, 0).contains("2030年四川省公务员考试"));
        SignupTests.get("newapi/attenexam?areaid=510100&examid=101&extist=0&uid=1001");
    }

    @Test
    public void scheduleTabSurvivesTheScreenBeingRecreatedLoggedOut() {
        ActivityController<AppHome_New> home = Robolectric.buildActivity(AppHome_New.class, new Intent()).setup();
        home.get().findViewById(R.id.home_tab_1).performClick();
        TestSupport.waitFor(() -> true);
        home.recreate(); // as on turning the phone: the pages come back through their no-argument constructor
        TestSupport.waitFor(() -> true);
        // The fragment is looked up again by its tag because recreate replaces the activity and
        // its fragments.
        assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("home_tab1").isResumed());
    }
}
