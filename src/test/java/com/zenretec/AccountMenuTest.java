/*
 * Robolectric tests for the user side of the app: logging in on the 我的 tab of AppHome_New and
 * opening its rows, logging out from Settings_New, and the switches and rows of
 * Settings_Notification and the legacy Settings. Clicks are checked through the activity each one
 * starts, read one at a time by opened(), while stored account values are read back through
 * LmqTools. The test server is started before each test and settled after it.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.about.About;
import com.zenretec.dingyue.MyDingYue;
import com.zenretec.dingzhi.MessageList_Delete;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.R;
import com.zenretec.ksb.Settings;
import com.zenretec.ksb.Settings_Help;
import com.zenretec.ksb.Settings_New;
import com.zenretec.ksb.Settings_Notification;
import com.zenretec.ksb.Settings_Private;
import com.zenretec.ksb.SuggestSubmit;
import com.zenretec.member.EditNick;
import com.zenretec.tool.LmqTools;
import com.zenretec.ui.NewsShoucang;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The user menu (the 我的 tab of AppHome_New), settings and log out, and the nickname edit the home frame stores. */
@RunWith(KsbTestRunner.class)
public class AccountMenuTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /**
     * Pops the next started activity off the shadow's queue and returns its class name; each call
     * consumes one entry, so calls must follow the clicks in order, and if nothing was started the
     * getComponent call throws NullPointerException.
     */
    private static String opened(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void userMenuLogsInShowsTheNameAndOpensItsRows() {
        AppHome_New home = Robolectric.buildActivity(AppHome_New.class, new Intent()).setup().get();
        // Tab 3 is the 我的 tab, which shows the login form while no one is logged in.
        home.findViewById(R.id.home_tab_3).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.loginView).isShown());
        // Drops anything started while the home screen loaded, so opened() sees only the row
        // clicks below.
        shadowOf(home).clearNextStartedActivities();
        ((EditText) home.findViewById(R.id.username)).setText("lisi");
        ((EditText) home.findViewById(R.id.userpwd)).setText("654321");
        home.findViewById(R.id.loginbt).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.userView).isShown());
        // The user view shows the name that was just typed.
        assertEquals("lisi", ((TextView) home.findViewById(R.id.user_username)).getText().toString());
        assertEquals("1002", LmqTools.getLoginUId(home)); // MessageList_Delete asks with it
        TestSupport.assertPostedWithoutQuery("/account/loginon");

        home.findViewById(R.id.user_shoucang).performClick();
        assertEquals(NewsShoucang.class.getName(), opened(home));
        home.findViewById(R.id.user_message).performClick();
        assertEquals(MessageList_Delete.class.getName(), opened(home));
        home.findViewById(R.id.user_settings).performClick();
        assertEquals(Settings_New.class.getName(), opened(home));
        ((ListView) home.findViewById(R.id.menulist)).performItemClick(null, 3, 3);
        Intent custom = shadowOf(home).getNextStartedActivity();
        assertEquals(MyDingYue.class.getName(), custom.getComponent().getClassName());
        assertEquals(1, custom.getIntExtra("tag", 0));

        // EditNick is a separate activity, yet the saved nickname is read back through home's
        // context, so it must land in the shared stored account values.
        EditNick nick = Robolectric.buildActivity(EditNick.class, new Intent()).setup().get();
        ((EditText) nick.findViewById(R.id.nickname)).setText("小李");
        nick.findViewById(R.id.sure).performClick();
        TestSupport.waitFor(() -> "小李".equals(LmqTools.getLoginNickName(home)));
    }

    @Test
    public void logOutClearsTheAccountAndGoesHome() {
        // A plain Activity serves only as a Context for seeding the account.
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        AccountTestSupport.signIn(ctx, "leaver", "13944440001");
        LmqTools.setLogin(ctx, true); // as Login sets it
        // The head icon and card id are set here so the test can show that log out clears them
        // too.
        LmqTools.setLoginHeadIcon(ctx, "head.png");
        LmqTools.setLoginCardId(ctx, "510101199001019999");
        Settings_New a = Robolectric.buildActivity(Settings_New.class, new Intent()).setup().get();
        a.findViewById(R.id.exitlogin).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(AppHome_New.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP removes any screens above AppHome_New on the way home.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Each cleared account value reads back as an empty string, not null.
        assertEquals("", LmqTools.getSessionToken(a));
        assertFalse(LmqTools.getLoginState(a)); // the 我的 tab shows its login form again
        assertEquals("", LmqTools.getLoginHeadIcon(a));
        assertEquals("", LmqTools.getLoginCardId(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void notificationSwitchesAreKeptAndLegacyRowsOpenTheirScreens() {
        Settings_Notification n = Robolectric.buildActivity(Settings_Notification.class, new Intent()).setup().get();
        ListView nl = n.findViewById(R.id.list);
        // The starting state is read rather than assumed, so the test passes whichever way the
        // switch starts.
        boolean push = LmqTools.getEnablePush(n);
        // Row 0 toggles push and sets the voice switch to the same new value.
        nl.performItemClick(null, 0, 0);
        assertEquals(!push, LmqTools.getEnablePush(n));
        assertEquals(!push, LmqTools.getEnablePush_Voice(n));
        // Row 1 toggles only the voice switch, leaving push as it was.
        nl.performItemClick(null, 1, 1);
        assertEquals(push, LmqTools.getEnablePush_Voice(n));
        assertEquals(!push, LmqTools.getEnablePush(n));

        Settings s = Robolectric.buildActivity(Settings.class, new Intent()).setup().get();
        ListView sl = s.findViewById(R.id.list);
        // Settings fills its list asynchronously, so clicking before the adapter is set would hit
        // an empty list.
        TestSupport.waitFor(() -> sl.getAdapter() != null);
        Class<?>[] rows = {Settings_Private.class, SuggestSubmit.class, Settings_Help.class, About.class};
        for (int i = 0; i < rows.length; i++) {
            // Rows 3 to 6 open the four screens in the order listed in rows.
            sl.performItemClick(null, 3 + i, 3 + i);
            assertEquals(rows[i].getName(), opened(s));
        }
    }
}
