/*
 * Static helpers, each answering one question from system services and returning a plain default
 * instead of throwing when the answer is unavailable.
 */
package com.zenretec.newwys.verupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/** Installed version, storage and network checks for the update check. */
public class ToolUtils {
    /** The installed versionName, "" if unknown. */
    public static String getVersion(Context context) {
        try {
            // Reads this app's own package; flags 0 asks for no extra package data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True only when external storage is mounted read-write; a read-only mount gives false.
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
