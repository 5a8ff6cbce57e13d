/*
 * Shows SettingsFragment as the whole screen and records a completed remove-ads purchase, then
 * hides the ad. It asks for overlay permission at each creation while the permission is missing,
 * and reloads the ad on every start.
 */
package com.talvelor.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.talvelor.background.Utils;
import com.talvelor.fragment.SettingsFragment;

/**
 * The launcher activity: shows the settings screen and sells the removal of its ads.
 */
public class HomeActivity extends AppCompatActivity {

    private SettingsFragment settingsFragment;
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsFragment = new SettingsFragment();
        // commitNow attaches the fragment synchronously, so its views exist and it can start the
        // permission request a few lines below.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commitNow();
        // The callback is told whether the purchase went through; on false nothing changes, so the
        // ad stays.
        billingClient = new BillingClient(this, purchased -> {
            if (purchased) {
                Utils.setAdsRemoved(this);
                settingsFragment.hideAd();
            }
        });
        // SettingsFragment.onActivityResult sets the lockscreen setting from the answer.
        if (!Settings.canDrawOverlays(this)) {
            settingsFragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 9);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other screens.
        settingsFragment.loadAd();
    }

    public void onRemoveAdButtonClicked() {
        billingClient.launchBillingFlow(this, "remove_ads");
    }
}
