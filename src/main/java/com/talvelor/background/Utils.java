/*
 * Keeps a single flag in the shared settings file: false until setAdsRemoved stores true, and
 * nothing here ever sets it back.
 */
package com.talvelor.background;

import android.content.Context;

/**
 * Remembers whether the remove-ads purchase was completed.
 */
public class Utils {

    private static final String ADS_REMOVED = "ads_removed";

    public static boolean isAdsRemoved(Context context) {
        return new PrefManager(context).pref.getBoolean(ADS_REMOVED, false);
    }

    public static void setAdsRemoved(Context context) {
        new PrefManager(context).pref.edit().putBoolean(ADS_REMOVED, true).apply();
    }
}
