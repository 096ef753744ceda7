package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.zenretec.ksb.R;
import com.zenretec.ksrc.Ksrc_Add;
import com.zenretec.ksrc.Ksrc_KsList_Info;
import com.zenretec.ksrc.Ksrc_Type;
import com.zenretec.tool.LmqTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3 of SIGNUP: add exams by type and area, open one and follow it. */
@RunWith(RobolectricTestRunner.class)
public class SignupAddExamTest {
    @Before
    public void setUp() {
        TestSupport.server();
        SignupTests.login();
    }

    @Test
    public void listsByTypeAndAreaAndFollowsOne() throws Exception {
        LmqTools.setLastLoadCity(org.robolectric.RuntimeEnvironment.getApplication(), "成都市");
        Ksrc_Add add = Robolectric.buildActivity(Ksrc_Add.class, new Intent()).setup().get();
        ListView lv = add.findViewById(R.id.list);
        TestSupport.waitFor(() -> SignupTests.rows(lv).size() == 2);
        assertFalse(String.join("\n", SignupTests.rows(lv)).contains("绵阳"));

        add.findViewById(R.id.add_type).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        Ksrc_Type type = Robolectric.buildActivity(Ksrc_Type.class, pick).setup().get();
        GridView grid = type.findViewById(R.id.gridView1);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 1, 1); // 事业单位
        shadowOf(add).receiveResult(pick, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        assertEquals("事业单位", ((android.widget.TextView) add.findViewById(R.id.add_type)).getText().toString());
        add.findViewById(R.id.nextbt).performClick();
        TestSupport.waitFor(() -> SignupTests.rows(lv).size() == 1);
        assertTrue(SignupTests.rows(lv).toString(), SignupTests.rows(lv).get(0).contains("2030年成都市事业单位公开招聘公告"));

        lv.performItemClick(null, 0, 0);
        Ksrc_KsList_Info info = Robolectric.buildActivity(Ksrc_KsList_Info.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ListView one = info.findViewById(R.id.list);
        assertTrue(SignupTests.rows(one).toString(), SignupTests.rows(one).get(0).contains("关注"));
        one.getAdapter().getView(0, null, one).findViewById(R.id.item_guanzhu).performClick();
        TestSupport.waitFor(() -> LmqTools.hasKsrc_gz(info, "102"));
        assertTrue(SignupTests.get("newapi/myatten?uid=1001&history=false").contains("2030年成都市事业单位招聘"));
        assertTrue(SignupTests.rows(one).get(0).contains("取消关注"));
    }
}
