package com.dalrafen.sdk.util;

import android.util.Log;

/**
 * The sdk's log: d writes only while isDebug, which IQSDK.init sets.
 */
public class LogUtils {

    private static final String TAG = "IQSDK";
    public static boolean isDebug = false;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
}
