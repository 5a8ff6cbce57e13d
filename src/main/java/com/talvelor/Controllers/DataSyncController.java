/*
 * Reads and sets Android's master auto-sync flag through the static ContentResolver calls, which
 * act for every account at once, and builds the intent for the system sync settings screen. The
 * context passed in is not kept.
 */
package com.talvelor.Controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The master auto-sync switch.
 */
public class DataSyncController {

    public DataSyncController(Context context) {
    }

    public boolean getState() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public void setSyncState(boolean on) {
        ContentResolver.setMasterSyncAutomatically(on);
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_SYNC_SETTINGS);
    }
}
