/*
 * Only builds the intent that opens the system Wi-Fi settings; it reads and changes no state.
 */
package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class WifiController {

    public WifiController(Context context) {
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }
}
