package com.zenretec;

import android.app.ProgressDialog;
import android.os.Looper;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * The screens (MyActivity.showProDialog and others) show their progress spinners from threads of their own (showProDialog:
 * Looper.prepare, new ProgressDialog, show, Looper.loop, never quit). Robolectric hosts windows on
 * the main thread only: such a window's traversal races the main thread ("No display with id 0
 * exists"), and a thread that gets to show() after its test has ended finds no display at all;
 * either way MyActivity's handler ends the JVM. A spinner shown off the main thread is therefore
 * not put on screen here (for every test, through robolectric.properties); every dialog shown on
 * the main thread behaves as before.
 */
@Implements(ProgressDialog.class)
public class BackgroundDialogShadow extends ShadowProgressDialog {
    @Override
    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) return;
        super.show();
    }
}
