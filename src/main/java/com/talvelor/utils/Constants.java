/*
 * Every preference helper opens the shared settings file through a new PrefManager per call and
 * writes with apply. Missing boolean keys read as false, except first_time_load, which starts
 * true. The other methods read system settings or fill an ad view without storing anything.
 */
package com.talvelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talvelor.background.PrefManager;

/**
 * Saved settings and small system checks shared by the settings screen, the service and the panel.
 */
public class Constants {

    private static SharedPreferences pref(Context context) {
        return new PrefManager(context).pref;
    }

    public static boolean getNotiEnabled(Context context) {
        return pref(context).getBoolean("noti_enabled", false);
    }

    public static void setNotiEnabled(Context context, boolean enabled) {
        pref(context).edit().putBoolean("noti_enabled", enabled).apply();
    }

    public static boolean getControlEnabled(Context context) {
        return pref(context).getBoolean("control_enabled", false);
    }

    public static void setControlEnabled(Context context, boolean enabled) {
        pref(context).edit().putBoolean("control_enabled", enabled).apply();
    }

    public static void setServiceStarted(Context context, boolean started) {
        pref(context).edit().putBoolean("service_started", started).apply();
    }

    public static void setWallpaperColor(Context context, int color) {
        pref(context).edit().putInt("wallpaper_color", color).apply();
    }

    /**
     * True on the first call only.
     */
    public static boolean isFirstTimeLoad(Context context) {
        // Reads the flag, then clears it, so the first call returns true and every later call
        // false. apply updates the in-memory value at once, so a second call right after already
        // sees false.
        boolean first = pref(context).getBoolean("first_time_load", true);
        pref(context).edit().putBoolean("first_time_load", false).apply();
        return first;
    }

    /**
     * Whether this app's notification listener has notification access.
     */
    public static boolean getNotif(Context context) {
        // Checks by package name, so any listener component of this app that has access counts.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean checkSystemWritePermission(Context context) {
        return Settings.System.canWrite(context);
    }

    public static boolean isRotationOn(Context context) {
        // An unset value reads as 0, so rotation counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by display density: 24 dp at density 2.75 gives 66.0 px. Callers truncate the
        // result with an int cast.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Puts the ad into the views that NativeAdViewHolder registered, then hands it to the view.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon is optional in an ad; without one, the icon view keeps whatever it showed
        // before.
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        // The ad is handed over last, after its asset views hold their content.
        adView.setNativeAd(nativeAd);
    }
}
