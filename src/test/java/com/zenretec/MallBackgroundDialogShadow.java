package com.zenretec;

import android.app.ProgressDialog;
import android.os.Looper;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * The mall screens build their progress spinners on threads of their own (Looper.prepare, show,
 * Looper.loop). Robolectric hosts windows on the main thread only: a window traversal on such a
 * thread races with the main thread's display changes and throws "No display with id 0 exists",
 * which MyActivity's handler turns into System.exit. Here a spinner shown off the main thread is
 * not put on screen; dialogs shown on the main thread behave as before.
 */
@Implements(ProgressDialog.class)
public class MallBackgroundDialogShadow extends ShadowProgressDialog {
    @Override
    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) return;
        super.show();
    }
}
