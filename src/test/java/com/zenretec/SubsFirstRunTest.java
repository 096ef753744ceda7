/*
 * Checks the first-run follow screen Guanzhu and how AppHome_New sends the user there. Each test
 * opens Guanzhu, waits for its three category cells and taps a cell's follow label. It then checks
 * the label text, the follows saved through LmqTools and what the done button does.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zenretec.guanzhu.Guanzhu;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** On first run, the home screen opens Guanzhu until a category is followed; the follows feed the home's type ids. */
@RunWith(KsbTestRunner.class)
public class SubsFirstRunTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Builds Guanzhu from the given Intent and waits for the three cells from the server, so
     * getChildAt indexes 0 to 2 are valid once it returns.
     */
    private Guanzhu open(Intent intent) {
        Guanzhu g = Robolectric.buildActivity(Guanzhu.class, intent).setup().get();
        GridView grid = g.findViewById(R.id.gridView1);
        TestSupport.waitFor(() -> grid.getChildCount() == 3);
        return g;
    }

    @Test
    public void followedTypesAreKeptForTheFeedAndNextGoesHome() {
        AppHome_New home = Robolectric.buildActivity(AppHome_New.class).setup().get();
        // With no follow saved yet, the home is expected to start Guanzhu at once.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Guanzhu.class.getName(), next.getComponent().getClassName());
        Guanzhu g = open(next);
        // Cell 1 is the category whose id is 2, as the saved ids below show.
        TextView follow = ((GridView) g.findViewById(R.id.gridView1)).getChildAt(1).findViewById(R.id.item_guanzhu);
        follow.performClick();
        assertEquals("取消关注", follow.getText().toString());
        // With a single follow, the saved ids are just "2".
        assertEquals("2", LmqTools.getHuanZhuIds(g));
        g.findViewById(R.id.actiondone).performClick();
        assertEquals(AppHome_New.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertTrue(g.isFinishing());
        // A second home built after the follow starts nothing, which shows that the saved follow
        // is what ends the redirect to Guanzhu.
        assertNull(shadowOf(Robolectric.buildActivity(AppHome_New.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void nextWithoutAFollowIsRefusedAndUnfollowTakesItBack() {
        Guanzhu g = open(new Intent());
        TextView follow = ((GridView) g.findViewById(R.id.gridView1)).getChildAt(0).findViewById(R.id.item_guanzhu);
        // Two taps follow and then unfollow, so the saved follows end up empty.
        follow.performClick();
        follow.performClick();
        assertEquals("", LmqTools.getGuanZhu(g));
        // Done with nothing followed must only toast and keep the screen open.
        g.findViewById(R.id.actiondone).performClick();
        assertEquals("请选择分类关注", ShadowToast.getTextOfLatestToast());
        assertFalse(g.isFinishing());
    }
}
