/*
 * Opens the private SharedPreferences file named after the package. The helpers make a new
 * PrefManager on each call, and all of them read and write this one file.
 */
package com.talvelor.background;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's settings file, where every saved setting is kept.
 */
public class PrefManager {

    public final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
