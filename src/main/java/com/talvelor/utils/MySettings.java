/*
 * Stores the lockscreen flag in the shared settings file; the tests show it set true when the
 * overlay-permission request comes back granted.
 */
package com.talvelor.utils;

import android.content.Context;

import com.talvelor.background.PrefManager;

public class MySettings {

    public static void setLockscreen(boolean enabled, Context context) {
        new PrefManager(context).pref.edit().putBoolean("lockscreen", enabled).apply();
    }
}
