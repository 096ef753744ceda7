package com.zenretec;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric, and at the end of each test the app's java.util.Timers stop, as they would with its
 * process. The screens' countdowns and banners tick on a Timer for up to a minute, or for ever; under
 * Robolectric, which starts the app anew for every test in one JVM, a tick left over from one test
 * reaches the next one's main looper while that one is still being set up.
 */
public class KsbTestRunner extends RobolectricTestRunner {
    public KsbTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.getClass().getName().equals("java.util.TimerThread")) continue;
            try {
                // What Timer.cancel() does, reached from the timer's thread.
                Field queueField = t.getClass().getDeclaredField("queue");
                Field mayRun = t.getClass().getDeclaredField("newTasksMayBeScheduled");
                queueField.setAccessible(true);
                mayRun.setAccessible(true);
                Object queue = queueField.get(t);
                Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                synchronized (queue) {
                    mayRun.setBoolean(t, false);
                    clear.invoke(queue);
                    queue.notify();
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
