/*
 * Checks the message centre against the stub server for a logged-in user. setUp logs in zhangsan,
 * builds MessageList_Delete with id "0" and waits for a known message, so each test starts from a
 * loaded list held in all and rows. One test follows a message to its event's list and on to the
 * article reader. The other deletes a message through the row's action sheet and then asks the
 * server directly that it is gone.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.zenretec.dingzhi.MessageList_Child_Delete;
import com.zenretec.dingzhi.MessageList_Delete;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.stub.StubServer;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre: the user's messages from the server, one event's messages, the article link, deletion. */
@RunWith(KsbTestRunner.class)
public class SubsMessagesTest {
    /**
     * The list screen built in setUp, shared by both tests; the screens it starts are read from
     * its shadow.
     */
    private MessageList_Delete all;
    private ListView rows;

    @Before
    public void setUp() {
        TestSupport.server();
        // Login must come before the list is built, since the list is loaded for the logged-in
        // user.
        SubsTestSupport.login("zhangsan");
        all = Robolectric.buildActivity(MessageList_Delete.class, new Intent().putExtra("id", "0")).setup().get();
        rows = all.findViewById(R.id.lv);
        // Waiting here means rows holds loaded rows before any test body runs.
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(rows, "公务员考试报名还剩3天") != null);
    }

    @Test
    public void eventsMessagesOpenAndTheirArticleLinkOpensTheReader() throws Exception {
        // The full list must not hold 会计考试报名已开始, even though it holds the awaited row.
        assertTrue(SubsTestSupport.rowWith(rows, "会计考试报名已开始") == null);
        SubsTestSupport.tapText(rows, "您关注的公务员考试报名已开始");
        Intent child = shadowOf(all).getNextStartedActivity();
        assertEquals(MessageList_Child_Delete.class.getName(), child.getComponent().getClassName());
        // The child screen is built from the exact Intent the list started, so it gets the extras
        // the list put there.
        MessageList_Child_Delete event = Robolectric.buildActivity(MessageList_Child_Delete.class, child).setup().get();
        ListView eventRows = event.findViewById(R.id.lv);
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(eventRows, "公务员考试报名还剩3天") != null);
        // The event's list must leave out 职称考试成绩已公布, which the full list does show.
        assertTrue(SubsTestSupport.rowWith(eventRows, "职称考试成绩已公布") == null);
        SubsTestSupport.tapText(eventRows, "您关注的公务员考试报名已开始");
        Intent reader = shadowOf(event).getNextStartedActivity();
        assertEquals(AllNewsContent.class.getName(), reader.getComponent().getClassName());
        // The reader gets a serialized list of row maps under source, and the first map's id must
        // be article 7001.
        assertEquals("7001", ((List<HashMap<String, Object>>) reader.getSerializableExtra("source")).get(0).get("id"));
        assertTrue(TestSupport.get(StubServer.start() + "newapi/newsview2?id=7001").contains("成都考试公告第1期")); // the page the reader loads
    }

    @Test
    public void deletedMessageIsGoneFromTheServer() throws Exception {
        // The row's delete_action opens a dialog sheet whose 删除 item confirms the deletion.
        SubsTestSupport.rowWith(rows, "职称考试成绩已公布").findViewById(R.id.delete_action).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        SubsTestSupport.withText(sheet.getWindow().getDecorView(), "删除").performClick();
        // The toast and the row's removal are each awaited on their own, since neither is assumed
        // to be in place when the other is.
        TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> SubsTestSupport.rowWith(rows, "职称考试成绩已公布") == null);
        // Reads the list for uid 1001 straight from the server, so the check depends on 1001 being
        // the uid login stored for zhangsan.
        try (java.io.InputStream in = new java.net.URL(StubServer.start() + "newapi/messagelist?uid=1001").openStream()) {
            assertTrue(!new String(in.readAllBytes(), "UTF-8").contains("职称考试成绩已公布"));
        }
    }
}
