/*
 * Sends the push SDK's broadcasts to the application and checks what the app's receiver does with
 * them. An opened notification must start AppHome_New as a new task carrying the push extra. Once
 * a follow exists, that home must open the article named by tsid. A registration broadcast must
 * store the id through LmqTools and be followed by a frame broadcast to the home.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zenretec.home.AppHome_New;
import com.zenretec.news.SingleNews;
import com.zenretec.tool.LmqTools;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The manifest's push receiver ts.MyReceiver, given the push SDK's broadcasts. */
@RunWith(KsbTestRunner.class)
public class SubsPushTest {
    /**
     * The Robolectric application, whose shadow records the activities started and the broadcasts
     * sent.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void openedNotificationOpensItsArticleThroughTheHome() {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"tsid\":\"12\"}").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3));
        // peek leaves the Intent queued, so the next line can take it.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(AppHome_New.class.getName(), home.getComponent().getClassName());
        assertEquals("{\"tsid\":\"12\"}", home.getStringExtra(JPushInterface.EXTRA_EXTRA));
        // The flags must be exactly NEW_TASK and CLEAR_TOP; starting an activity from a receiver's
        // context needs NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        // A follow is saved first so the home does not start Guanzhu, which would make the next
        // start the follow screen instead of the article.
        LmqTools.addGuanZhu(app, "1");
        Intent article = shadowOf(Robolectric.buildActivity(AppHome_New.class, home).setup().get()).getNextStartedActivity();
        assertEquals(SingleNews.class.getName(), article.getComponent().getClassName());
        assertEquals("12", article.getStringExtra("tsid"));
    }

    @Test
    public void registrationIdIsKeptAndTheHomeIsTold() {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
        TestSupport.waitFor(() -> LmqTools.getJPUshTSId(app).equals("reg-42"));
        // Index 0 is the registration broadcast the test sent, and index 1 is the broadcast the
        // receiver sends after it.
        Intent told = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.zenretec.myhomeframereceiver", told.getAction());
        // frametype 11 is the value the home is expected to receive after a new registration id.
        assertEquals(11, told.getIntExtra("frametype", 0));
    }
}
