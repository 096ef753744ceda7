package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the server stand-in, waiting on the main looper, the texts on screen, starting
 * and typing into screens, and plain GETs.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server stand-in (once) and points the app at it; call before the app's code runs. */
    public static String server() {
        return StubServer.start();
    }

    /**
     * Runs the main looper until the condition holds, failing after 20 seconds. Before each turn it
     * lets the app's own threads get to their Looper or end (for up to 2 seconds): MyActivity's
     * progress dialog is built on a thread of its own, and the answer that closes it must not reach
     * the main thread while that thread is still building it. Loopers of other threads that still
     * live are run too, so that nothing they were handed is left to run after the test.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            long appThreads = System.currentTimeMillis() + 2000;
            while (!appThreadsLooping() && System.currentTimeMillis() < appThreads) sleep(5);
            for (Looper looper : ShadowLooper.getAllLoopers()) if (looper.getThread().isAlive()) shadowOf(looper).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            sleep(30);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether no thread runs app code outside a Looper. */
    private static boolean appThreadsLooping() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            boolean app = false, looping = false;
            for (StackTraceElement e : t.getValue()) {
                app |= e.getClassName().startsWith("com.zenretec.");
                looping |= e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop");
            }
            if (app && !looping) return false;
        }
        return true;
    }

    /**
     * Waits until no thread is still running app code outside a Looper: the screens build their
     * progress dialog on a thread of their own, which must not show it after the test has ended.
     */
    public static void settle() {
        waitFor(TestSupport::appThreadsLooping);
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Starts screen c with intent it. */
    public static <T extends Activity> T open(Class<T> c, Intent it) {
        return Robolectric.buildActivity(c, it).setup().get();
    }

    /** Waits until a has started a screen and returns that screen's intent. */
    public static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts login screen c, types user and pwd into its username and userpwd fields and presses loginbt. */
    public static <T extends Activity> T logIn(Class<T> c, String user, String pwd) {
        T login = open(c, new Intent());
        type(login, R.id.username, user);
        type(login, R.id.userpwd, pwd);
        login.findViewById(R.id.loginbt).performClick();
        return login;
    }

    /** Types text into the EditText id of a. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks every TextView under root whose text is text. */
    public static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** A GET of url, answered as text. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Whether no progress spinner is on screen. */
    public static boolean noSpinnerShown() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** Asserts that the latest request to the server path was a POST whose URL carried no query. */
    public static void assertPostedWithoutQuery(String path) {
        assertEquals("POST", StubServer.last.get(path).method);
        assertNull(StubServer.last.get(path).query);
    }
}
