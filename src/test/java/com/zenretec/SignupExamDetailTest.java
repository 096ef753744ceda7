/*
 * Tests for an exam's detail screen, which combines a timeline with related news in one list,
 * filtered to the exam's area. Tapping the prep-material button swaps the news for study material
 * of the exam's type. The follow button toggles; each toggle must update the button text, the
 * local followed set and the server's myatten list together.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.ksrc.KSRC_ChildFragment;
import com.zenretec.ksrc.Ksrc_ChildDetail;
import com.zenretec.tool.LmqTools;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** An exam's timeline and news; follow and unfollow reach myatten and the local set. */
@RunWith(KsbTestRunner.class)
public class SignupExamDetailTest {
    @Before
    public void setUp() {
        TestSupport.server();
        // Each test runs logged in as user 1001, whose myatten list is queried below.
        SignupTests.login();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void showsTimelineAndNewsAndTogglesFollow() throws Exception {
        // Takes exams of type 2 with an empty area filter; the first one is opened.
        String exams = SignupTests.get("newapi/exams?typeid=2&area=");
        HashMap<String, Object> exam = new KSRC_ChildFragment("1").tranKSList(
                new org.json.JSONObject(exams).getJSONArray("data").toString()).get(0);
        Ksrc_ChildDetail detail = Robolectric.buildActivity(Ksrc_ChildDetail.class,
                new Intent().putExtra("data", exam)).setup().get();
        ListView lv = detail.findViewById(R.id.lv3);
        // Timeline and news load asynchronously; at least three rows mark both parts as arrived.
        TestSupport.waitFor(() -> lv.getAdapter() != null && SignupTests.rows(lv).size() >= 3);
        String rows = String.join("\n", SignupTests.rows(lv));
        assertTrue(rows, rows.contains("2030年成都市事业单位招聘") && rows.contains("2030-05-01"));
        assertTrue(rows, rows.contains("四川省公务员考试报名须知") && rows.contains("成都市考点交通指引"));
        // News about another area is left out of this exam's list.
        assertFalse(rows, rows.contains("绵阳市遴选岗位表"));
        // The prep-material button is in the first row after the headers. After tapping it, study
        // material replaces the area news, so the traffic guide must disappear.
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.bkziliao).performClick(); // prep material of the type
        TestSupport.waitFor(() -> String.join("\n", SignupTests.rows(lv)).contains("成都事业单位综合知识复习指南"));
        assertFalse(String.join("\n", SignupTests.rows(lv)).contains("成都市考点交通指引"));

        TextView follow = detail.findViewById(R.id.ksrc_guanzhu);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The button text changes only after the follow request completes, so the test waits for
        // "已关注" before checking the local set and the server.
        TestSupport.waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(LmqTools.hasKsrc_gz(detail, "102"));
        assertTrue(SignupTests.get("newapi/myatten?uid=1001&history=false").contains("2030年成都市事业单位招聘"));

        // A second tap unfollows, and the exam is removed from both places.
        follow.performClick();
        TestSupport.waitFor(() -> "关注".equals(follow.getText().toString()));
        assertFalse(LmqTools.hasKsrc_gz(detail, "102"));
        assertFalse(SignupTests.get("newapi/myatten?uid=1001&history=false").contains("2030年成都市事业单位招聘"));
    }
}
