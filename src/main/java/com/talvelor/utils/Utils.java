/*
 * An instance keeps only a context for the label strings; the state methods take their own context
 * as a parameter. Every read goes through drawState, which both draws the tile's icon and returns
 * the state, so a caller reads and redraws in one call. The toggles write the system setting, then
 * redraw from the value written or read back.
 */
package com.talvelor.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.boxedverticalseekbar.BoxedVertical;
import com.talvelor.R;
import com.talvelor.services.MyService;

/**
 * Reads and changes the system state behind each panel tile and draws the tile's icon: the
 * frames from "start" to "mid" draw it on, from "mid" to "end" off.
 */
public class Utils {

    /**
     * Used only by the label getters.
     */
    private final Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * With start true, MyService is started as a foreground service; with false it is stopped, and
     * stopping one that is not running changes nothing.
     */
    public static void startForegroundService(boolean start, Context context) {
        Intent intent = new Intent(context, MyService.class);
        if (start) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.stopService(intent);
        }
    }

    /**
     * Limits the animation to the frames between the two markers, then plays it, or shows its
     * last frame when play is false.
     */
    public void setLottiViewState(LottieAnimationView view, String startMarker, String endMarker, boolean play) {
        // The true argument makes the end marker's own frame part of the range.
        view.setMinAndMaxFrame(startMarker, endMarker, true);
        if (play) {
            view.playAnimation();
        } else {
            // Progress 1 is the last frame of the limited range, so the off state shows the "end"
            // frame without animating.
            view.setProgress(1f);
        }
    }

    /**
     * For example, on plays "start" to "mid" and stops on the on frame, while off jumps straight
     * to the "end" frame. Returning on lets the readers draw and return in one expression.
     */
    private boolean drawState(boolean on, LottieAnimationView view) {
        if (on) {
            setLottiViewState(view, "start", "mid", true);
        } else {
            setLottiViewState(view, "mid", "end", false);
        }
        return on;
    }

    public void setWifiState(boolean on, LottieAnimationView view) {
        // Draws only; nothing about Wi-Fi itself changes here.
        drawState(on, view);
    }

    /**
     * The Wi-Fi state carried by a NETWORK_STATE_CHANGED broadcast.
     */
    public boolean isWifiOn(Intent intent, LottieAnimationView view) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // Counts Wi-Fi as on only while it is connected, so enabled but unconnected draws off; a
        // broadcast without the extra also draws off.
        return drawState(info != null && info.isConnected(), view);
    }

    /**
     * WifiManager.isWifiApEnabled is hidden, so it is called by name; where it can't be, the
     * hotspot counts as off.
     */
    public boolean isHotspotOn(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Invoked on the application context's WifiManager. A missing method, a refused call,
            // or a null result being unboxed all throw and end in false.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    public int getBrightMode(Context context) {
        // Manual is the default when the setting has never been written.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public void getBoxBrightness(BoxedVertical boxedVertical, Context context) {
        // Reads 0 when unset; the raw value is handed to the slider unchanged.
        boxedVertical.setValue(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    public void setBrightness(int brightness, Context context) {
        // Written unscaled, in the same units that getBoxBrightness reads.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * With change true, switches the ringer between normal and silent; then draws the mode,
     * on while the ringer is normal.
     */
    public void changeSoundMode(Context context, boolean change, LottieAnimationView view) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (change) {
            // Any mode other than normal, vibrate included, becomes normal; normal becomes silent.
            audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                    ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
        }
        // Reads the mode back rather than assuming the write worked, so a refused change draws the
        // real mode.
        drawState(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL, view);
    }

    public boolean isAirplaneModeOn(Context context, LottieAnimationView view) {
        // Any non-zero value counts as on.
        return drawState(Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0, view);
    }

    public void modifyAirplanemode(Context context) {
        boolean on = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        // Writes the inverse, for example 0 becomes 1. The broadcast below carries the new state
        // in "state".
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 0 : 1);
        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", !on));
    }

    public void isBluetoothOn(LottieAnimationView view) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter and draws off.
        drawState(adapter != null && adapter.isEnabled(), view);
    }

    public void mobilecheack(Context context, LottieAnimationView view) {
        // Only 1 counts as on; an unset value reads as 0 and draws off.
        drawState(Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1, view);
    }

    public boolean gpsstate(Context context, LottieAnimationView view) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // LocationManagerCompat reads the location switch across API levels.
        return drawState(LocationManagerCompat.isLocationEnabled(locationManager), view);
    }

    /**
     * Switches location on or off where the app may change the location mode and returns true;
     * where it may not, opens the location settings screen and returns false.
     */
    public boolean toggleLocation(Context context, LottieAnimationView view) {
        // Without WRITE_SECURE_SETTINGS the Secure write below cannot be made, so the settings
        // screen opens instead. NEW_TASK lets it start from a non-activity context such as the
        // service.
        if (context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return false;
        }
        // gpsstate here both reads the current state and draws it; on becomes LOCATION_MODE_OFF
        // and off becomes high accuracy.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, gpsstate(context, view)
                ? Settings.Secure.LOCATION_MODE_OFF : Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Reads again so the icon shows the state after the write.
        gpsstate(context, view);
        return true;
    }

    /**
     * Flips auto-rotate and draws the new state.
     */
    public void isAutoRotateOn(Context context, LottieAnimationView view) {
        // Reads through Constants.isRotationOn and writes the opposite, for example 1 becomes 0.
        // The icon is drawn from the intended value, not from a fresh read.
        boolean on = !Constants.isRotationOn(context);
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on ? 1 : 0);
        drawState(on, view);
    }

    /**
     * These strings are what the tiles put in MAccessibilityService.buttonName, as the tests check
     * for hotspot, airplane, Bluetooth and mobile data.
     */
    public String getWifiLabel() {
        return context.getString(R.string.wifi_label);
    }

    public String getBlueToothLabel() {
        return context.getString(R.string.bluetooth_label);
    }

    public String getAirPlaneLabel() {
        return context.getString(R.string.airplane_label);
    }

    public String getDataLabel() {
        return context.getString(R.string.data_label);
    }

    public String getHotspotLabel() {
        return context.getString(R.string.hotspot_label);
    }
}
