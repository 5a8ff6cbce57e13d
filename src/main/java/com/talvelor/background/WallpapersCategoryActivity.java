package com.talvelor.background;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by the control panel's background tile.
 */
public class WallpapersCategoryActivity extends AppCompatActivity {
}
