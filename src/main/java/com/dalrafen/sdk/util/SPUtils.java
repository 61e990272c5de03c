/*
 * Every value is stored as its String.valueOf text in the default shared preferences, so get
 * returns a String even when an Integer was put. For example, putting 5 and then getting with
 * default -1 gives "5", and a missing key gives "-1". A null default stays null.
 */
package com.dalrafen.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences; values are kept as Strings.
 */
public class SPUtils {

    public static void put(Context context, String key, Object value) {
        preferences(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return preferences(context).getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
