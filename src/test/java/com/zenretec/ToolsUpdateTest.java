/*
 * Checks the update flow of Update.updateSoftware. The installed versionName is compared with the
 * version offered by the update file, a dialog names the newer version, and its positive button
 * opens the download link with ACTION_VIEW. The installed version is faked by editing the package
 * info Robolectric keeps. The check completes off the test thread, so each step polls until its
 * result exists.
 */
package com.zenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zenretec.tool.Update;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The update check the home screen runs on resume: tool.Update against the update file android.json. */
@RunWith(KsbTestRunner.class)
public class ToolsUpdateTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void olderInstalledVersionIsOfferedTheNewOne() {
        // 0.9 is set below the offered 1.0, so the newer version must be offered.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "0.9";
        new Update().updateSoftware(activity);
        // The dialog appears only after the asynchronous check returns, so the test waits rather
        // than asserting at once.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("1.0"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Only the path is checked: it ends with the apk named for version 1.0, and the host is
        // left open.
        assertTrue(open.getDataString(), open.getDataString().endsWith("/mall/ksb/download/kszj/kszj1.0.apk"));
    }
}
