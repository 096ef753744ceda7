package com.zenretec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenretec.stub.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the server stand-in, waiting on the main looper, and the texts on screen. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server stand-in (once) and points the app at it; call before the app's code runs. */
    public static String server() {
        return StubServer.start();
    }

    /**
     * Runs the main looper until the condition holds, failing after 20 seconds. Loopers of other
     * threads (MyActivity's progress dialog has one) are run too, so that nothing they were handed
     * is left to run after the test.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until no thread is still running app code outside a Looper: the screens build their
     * progress dialog on a thread of their own, which must not show it after the test has ended.
     */
    public static void settle() {
        waitFor(() -> {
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
        });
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
}
