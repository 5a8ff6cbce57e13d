package com.talvelor.activites;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by a row of the settings screen.
 */
public class CustomizeControlActivity extends AppCompatActivity {
}
