package com.talvelor.PrferenceActivities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by SettingsFragment.onClick for any view other than the info row.
 */
public class SettingsPreference extends AppCompatActivity {
}
