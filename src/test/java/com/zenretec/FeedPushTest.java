/*
 * Follows a tapped push: AppHome_New is started with push extras holding a tsid and must start
 * SingleNews with that id. SingleNews then loads the item, shows its title and keeps it as a
 * favourite through its popup menu. The favourite is checked in DataBase under news id 1002, the
 * id the server returns for tsid 9001.
 */
package com.zenretec;

import static com.zenretec.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.R;
import com.zenretec.news.SingleNews;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A tapped push opens news.SingleNews, which shows the item and keeps it as favourite. */
@RunWith(KsbTestRunner.class)
public class FeedPushTest {
    @Test
    public void tappedPushOpensItsNewsWhichIsKeptAsFavourite() {
        TestSupport.server();
        Context c = RuntimeEnvironment.getApplication();
        LmqTools.addGuanZhu(c, "1");
        // JPushInterface.EXTRA_EXTRA carries a JSON text, which here holds only tsid.
        Intent tapped = new Intent(c, AppHome_New.class).putExtra(JPushInterface.EXTRA_EXTRA, "{\"tsid\":\"9001\"}");
        AppHome_New home = Robolectric.buildActivity(AppHome_New.class, tapped).setup().get();
        Intent it = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleNews.class.getName(), it.getComponent().getClassName());
        assertEquals("9001", it.getStringExtra("tsid"));

        SingleNews news = Robolectric.buildActivity(SingleNews.class, it).setup().get();
        TextView title = news.findViewById(R.id.news_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("全国事业单位公开招聘公告", title.getText().toString());
        news.findViewById(R.id.action).performClick();
        // The popup's entries are siblings of the popup_text view, so the test walks their parent
        // and clicks the entry reading 收藏.
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.popup_text).getParent();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals("收藏")) items.getChildAt(i).performClick();
        }
        DataBase db = new DataBase(news);
        db.open();
        assertTrue(db.queryHasNL("1002", ""));
        db.close();
    }
}
