/*
 * Tests app start-up: the launcher intent resolves to the home activity, the guide screen steps
 * through two screens and then closes, and confirming exit on the home screen finishes every open
 * activity and calls System.exit. A ContextImpl shadow, fed by the lifecycle callbacks that setUp
 * registers, makes receivers registered while an activity is being created receive that activity
 * as their context. The exit test swaps in a SecurityManager that turns System.exit into an
 * exception, so the JVM keeps running and the exit status can be checked.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.R;
import com.zenretec.ksb.YinDao;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@RunWith(KsbTestRunner.class)
@Config(shadows = StartTest.OuterContextReceivers.class)
public class StartTest {
    /**
     * As on Android, a receiver that an Activity registers is handed that Activity in onReceive
     * (Robolectric hands it a ContextImpl, which MyActivity's exit receiver can't cast).
     */
    @Implements(className = "android.app.ContextImpl")
    public static class OuterContextReceivers extends ShadowContextImpl {
        /**
         * Maps each receiver to the object that was actually registered for it. Identity keys make
         * the lookup match the same receiver object, not an equal one.
         */
        private static final Map<BroadcastReceiver, BroadcastReceiver> wrappers = new IdentityHashMap<>();
        /**
         * Set only between onActivityPreCreated and onActivityPostCreated by setUp's callbacks, so
         * only receivers registered during an activity's onCreate are wrapped.
         */
        private static Activity creating;

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            // Copied into a final local so the wrapper keeps the activity after creating is
            // cleared.
            final Activity outer = creating;
            BroadcastReceiver wrapper = outer == null ? receiver : new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    receiver.onReceive(outer, intent);
                }
            };
            wrappers.put(receiver, wrapper);
            return super.registerReceiver(wrapper, filter);
        }

        @Implementation
        @Override
        protected void unregisterReceiver(BroadcastReceiver receiver) {
            // Unregisters the wrapper that was registered for this receiver, or the receiver
            // itself if it was never seen, because the underlying shadow only knows the wrapper.
            super.unregisterReceiver(wrappers.getOrDefault(receiver, receiver));
        }
    }

    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // These two callbacks bracket each activity's onCreate.
            public void onActivityPreCreated(Activity a, Bundle b) { OuterContextReceivers.creating = a; }
            public void onActivityPostCreated(Activity a, Bundle b) { OuterContextReceivers.creating = null; }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    private AppHome_New launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Proves the manifest's launcher entry is AppHome_New, so the test starts from the real
        // launch intent.
        assertEquals(AppHome_New.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(AppHome_New.class, launch).setup().get();
    }

    @Test
    public void launcherOpensHomeWithTabBar() {
        AppHome_New home = launch();
        assertTrue(app instanceof KSBApp);
        assertTrue(OkHttpUtils.getInstance().getOkHttpClient() != null);
        List<String> texts = TestSupport.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("首页", "考试日程", "商城", "我的")));
    }

    @Test
    public void backAsksBeforeExitAndConfirmClosesEveryScreen() {
        AppHome_New home = launch();
        // The guide is opened alongside home so the test can show that confirming exit also
        // finishes a screen other than the one that asked.
        Activity guide = Robolectric.buildActivity(YinDao.class).setup().get();

        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        assertTrue(TestSupport.texts(window).contains("确定要退出程序吗？"));
        // Cancel must close the dialog and leave home running.
        clickText(window, "取消");
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        String reached = null;
        SecurityManager before = System.getSecurityManager();
        // Allows every permission except exit, so System.exit(status) throws "exit <status>"
        // instead of ending the test JVM. The earlier manager is restored in finally, even if the
        // click throws something else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            clickText(again.getWindow().getDecorView(), "确定");
            // Idling the main looper runs posted work, in case exit is reached there rather than
            // during the click itself.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            reached = e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
        // reached stays null if exit is never called, and then this check fails.
        assertEquals("exit 0", reached);
        assertTrue(guide.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void guideShowsTwoScreensThenCloses() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, YinDao.class.getName());
        assertTrue(app.getPackageManager().resolveActivity(intent, 0) != null);
        YinDao guide = Robolectric.buildActivity(YinDao.class, intent).setup().get();
        View screen1 = guide.findViewById(R.id.yindao_2_text);
        View screen2 = guide.findViewById(R.id.yindao_3_text);
        // The guide opens on its first screen with the second one hidden; each click moves it on
        // by one screen.
        assertEquals(View.VISIBLE, screen1.getVisibility());
        assertEquals(View.GONE, screen2.getVisibility());
        screen1.performClick();
        assertEquals(View.GONE, screen1.getVisibility());
        assertEquals(View.VISIBLE, screen2.getVisibility());
        assertFalse(guide.isFinishing());
        screen2.performClick();
        assertTrue(guide.isFinishing());
    }

    /**
     * Finds views whose text contains text (Android's search ignores case and matches substrings)
     * and keeps only an exact match. It then clicks that view or its nearest ancestor with a click
     * listener, since the text may sit in a child of the clickable view. If no ancestor has a
     * listener, the topmost view is clicked.
     */
    private static void clickText(View root, String text) {
        List<View> found = new java.util.ArrayList<>();
        // found is built as an ArrayList, which findViewsWithText requires, so the cast holds.
        root.findViewsWithText((java.util.ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (!text.equals(((android.widget.TextView) v).getText().toString())) continue;
            View target = v;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
            target.performClick();
            return;
        }
        throw new AssertionError("no view with text " + text);
    }
}
