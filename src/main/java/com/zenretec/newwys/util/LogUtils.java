package com.zenretec.newwys.util;

import android.util.Log;

/** Debug and error log lines under one tag. */
public class LogUtils {
    private static final String TAG = "KSZJ";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
