/*
 * Drives MAccessibilityService as an overlay without a real accessibility connection. connect()
 * builds the service and calls onServiceConnected by hand, touches go straight to statusBarView,
 * and tile clicks are checked against the settings, audio, camera, location and global-action
 * shadows. Delayed work, such as the 500 ms quick-settings search and posted broadcasts, runs only
 * when idleFor advances the main looper. Lottie icons load asynchronously, so drawnOn waits before
 * reading their frames.
 */
package com.talvelor.services;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.boxedverticalseekbar.BoxedVertical;
import com.talvelor.R;
import com.talvelor.background.WallpapersCategoryActivity;
import com.talvelor.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

/**
 * MAccessibilityService as the system connects it, and the control panel's tiles in its overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Kept so a test can destroy the service through its lifecycle.
     */
    private ServiceController<MAccessibilityService> controller;
    private MAccessibilityService service;

    /**
     * The device has a torch and location is off; the system creates and connects the service.
     */
    private void connect() {
        // Location starts off, so the location tiles begin in a known state.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        // The torch tile needs both the flash feature and a camera to address; the camera gets id
        // "0", which torchTileSwitchesTheTorch reads back.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // create() runs onCreate only; the connect callback is called next by hand, which adds the
        // overlay and builds the panel.
        controller = Robolectric.buildService(MAccessibilityService.class).create();
        service = controller.get();
        service.onServiceConnected();
        // Runs any work posted during connection before the test continues.
        idleFor(0);
    }

    private View view(int id) {
        // Every tile lives inside the overlay view, not in an activity.
        return service.statusBarView.findViewById(id);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A tile drawn on plays from the "start" marker, one drawn off from "mid".
     */
    private boolean drawnOn(int id) throws InterruptedException {
        LottieAnimationView icon = (LottieAnimationView) view(id);
        // Waits up to about five seconds of real time, because the marker range can be read only
        // once the composition has loaded.
        for (int i = 0; i < 500 && icon.getComposition() == null; i++) {
            Thread.sleep(10);
            idleFor(0);
        }
        // Frame 0 means the range starts at "start", that is, drawn on; a range from "mid" starts
        // later.
        return icon.getMinFrame() == 0;
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are 0 and there is no meta state; the view receives the event
        // as its window would deliver it.
        service.statusBarView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void swipeDown(float x) {
        // From y 5 to y 200 the finger moves 195 px, more than the strip height, so this counts as
        // a swipe; x decides which half.
        touch(MotionEvent.ACTION_DOWN, x, 5);
        touch(MotionEvent.ACTION_UP, x, 200);
    }

    private void openPanel() {
        // Notifications stay disabled, so either half would open the control panel.
        Constants.setControlEnabled(app, true);
        swipeDown(300);
    }

    /**
     * What the service started once quick settings had no button for the tile.
     */
    private Intent launched() {
        // Matches the service's 500 ms wait; no quick-settings node is found here, so the fallback
        // intent is what starts.
        idleFor(500);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void swipeDownOpensThePanelWithTilesDrawnFromSystemStateAndATapOutsideClosesIt() throws InterruptedException {
        // Sync is on before connect, so the sync tile must draw on, while airplane mode, unset,
        // draws off.
        ContentResolver.setMasterSyncAutomatically(true);
        connect();
        openPanel();
        View panel = view(R.id.control_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Opening starts the panel animations, seen as an animation on the panel and on the torch
        // tile.
        assertNotNull(panel.getAnimation());
        assertNotNull(view(R.id.torch_iv).getAnimation());
        assertTrue(drawnOn(R.id.sync_iv));
        assertFalse(drawnOn(R.id.airplane_iv));

        // Ten pixels below the panel but still inside the full-height window, as the next
        // assertion checks, so the tap reaches the strip listener.
        float below = panel.getBottom() + 10;
        assertTrue(below < service.statusBarView.getHeight());
        touch(MotionEvent.ACTION_DOWN, 10, below);
        touch(MotionEvent.ACTION_UP, 10, below);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void swipeOnTheLeftHalfOpensTheNotificationListAndNothingOpensWhileDisabledOrLocked() {
        connect();
        // Both gestures are still disabled, so nothing opens.
        swipeDown(10);
        assertEquals(View.GONE, view(R.id.control_panel).getVisibility());

        Constants.setControlEnabled(app, true);
        Constants.setNotiEnabled(app, true);
        // The lock blocks opening even with both gestures enabled.
        service.isPhoneLocked = true;
        swipeDown(10);
        assertEquals(View.GONE, view(R.id.notification_list).getVisibility());

        service.isPhoneLocked = false;
        swipeDown(10);
        assertEquals(View.VISIBLE, view(R.id.notification_list).getVisibility());
        // A left-half swipe with notifications enabled opens the list and never both.
        assertEquals(View.GONE, view(R.id.control_panel).getVisibility());
    }

    @Test
    public void brightnessSliderShowsAndWritesScreenBrightness() {
        // Written before connect, so the slider must take its starting value from the setting.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 300);
        connect();
        BoxedVertical slider = (BoxedVertical) view(R.id.brightness_control);
        assertEquals(300, slider.getValue());

        // The slider needs a size before a touch can map to a value; the brightness written is
        // whatever the slider reports for that point.
        slider.layout(0, 0, 60, 100);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 25, 0));
        assertEquals(767, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void volumeSliderSetsMusicVolumeAndFollowsSettingsChanges() {
        connect();
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        SeekBar slider = (SeekBar) view(R.id.sound_boxed_vertical);
        // Moving the slider writes music volume directly.
        slider.setProgress(5);
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // The panel watches Settings.System; notifying that URI makes it read the music volume
        // again.
        resolver.notifyChange(Settings.System.CONTENT_URI, null);
        idleFor(0);
        assertEquals(9, slider.getProgress());
    }

    @Test
    public void autoBrightnessTileFlipsTheMode() throws InterruptedException {
        connect();
        // The first click switches the unset mode, which reads as manual, to automatic; the second
        // click switches back.
        view(R.id.auto_brightness_ll).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertTrue(drawnOn(R.id.auto_brightness_iv));
        view(R.id.auto_brightness_ll).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertFalse(drawnOn(R.id.auto_brightness_iv));
    }

    @Test
    public void hotspotTileOpensTetherSettingsWhenQuickSettingsHasNoHotspotButton() {
        connect();
        openPanel();
        // Goes through expandSystemPanel: the panel closes, quick settings is requested, the label
        // goes in buttonName, and the tether screen opens as the fallback.
        view(R.id.hotspot_ll).performClick();
        assertEquals(View.GONE, view(R.id.control_panel).getVisibility());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(GLOBAL_ACTION_QUICK_SETTINGS));
        assertEquals(app.getString(R.string.hotspot_label), service.buttonName);
        assertEquals("com.android.settings.TetherSettings", launched().getComponent().getClassName());
    }

    @Test
    public void settingsTileOpensSettingsAndClosesThePanel() {
        connect();
        openPanel();
        view(R.id.settings_iv).performClick();
        // Idles 300 ms so any delayed launch and close have run.
        idleFor(300);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(View.GONE, view(R.id.control_panel).getVisibility());
    }

    @Test
    public void backgroundTileOpensTheWallpapersAndClosesThePanel() {
        connect();
        openPanel();
        view(R.id.background_iv).performClick();
        idleFor(300);
        assertEquals(WallpapersCategoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, view(R.id.control_panel).getVisibility());
    }

    @Test
    public void wifiTapOpensTheWifiPanelAndLongPressTheWifiSettings() {
        connect();
        view(R.id.wifi_ll).performClick();
        // A tap first shows the transient-off secondary label, then goes through quick settings
        // with the Wi-Fi panel as fallback.
        assertEquals(app.getString(R.string.quick_settings_wifi_secondary_label_transient_off), ((TextView) view(R.id.wifi_tv2)).getText().toString());
        assertEquals(Settings.Panel.ACTION_WIFI, launched().getAction());

        // A long press skips quick settings and opens the full settings screen at once, so no idle
        // is needed.
        view(R.id.wifi_ll).performLongClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void airplaneTileOpensTheInternetPanel() {
        connect();
        view(R.id.airplane_ll).performClick();
        assertEquals(app.getString(R.string.airplane_label), service.buttonName);
        // The airplane fallback is the internet connectivity panel, not a settings write.
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, launched().getAction());
    }

    @Test
    public void bluetoothTileOpensBluetoothSettings() {
        connect();
        view(R.id.bluetooth_ll).performClick();
        assertEquals(app.getString(R.string.bluetooth_label), service.buttonName);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, launched().getAction());
    }

    @Test
    public void mobileDataTileOpensTheInternetPanelAndRereadsTheDataState() throws InterruptedException {
        connect();
        view(R.id.data_ll).performClick();
        assertEquals(app.getString(R.string.data_label), service.buttonName);
        // Data is turned on after the click, as if switched in the system panel; the tile must
        // read it again later.
        Settings.Global.putInt(resolver, "mobile_data", 1);
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, launched().getAction());
        // A further 500 ms lets the tile read mobile_data again and redraw on.
        idleFor(500);
        assertTrue(drawnOn(R.id.data_iv));
    }

    @Test
    public void locationTileSwitchesLocationWhereTheAppMayChangeIt() throws InterruptedException {
        // With the grant, the tile writes the location mode itself and starts no activity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        connect();
        view(R.id.location_ll).performClick();
        assertTrue(app.getSystemService(LocationManager.class).isLocationEnabled());
        assertTrue(drawnOn(R.id.location_iv));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void locationTileFallsBackToTheLocationSettingsAndClosesThePanel() {
        connect();
        openPanel();
        // Without the grant, location stays off, the location settings screen opens and the panel
        // closes.
        view(R.id.location_ll).performClick();
        assertFalse(app.getSystemService(LocationManager.class).isLocationEnabled());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(View.GONE, view(R.id.control_panel).getVisibility());
    }

    @Test
    public void screenshotTileClosesThePanelAndTakesTheScreenshot() {
        connect();
        openPanel();
        view(R.id.screenshot_ll).performClick();
        idleFor(300);
        assertEquals(View.GONE, view(R.id.control_panel).getVisibility());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(GLOBAL_ACTION_TAKE_SCREENSHOT));
        // No toast means the screenshot action went through on this API level.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void syncTileFlipsMasterSync() throws InterruptedException {
        // Off before connect, so the click must turn it on.
        ContentResolver.setMasterSyncAutomatically(false);
        connect();
        view(R.id.sync_ll).performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(drawnOn(R.id.sync_iv));
    }

    @Test
    public void torchTileSwitchesTheTorch() throws InterruptedException {
        connect();
        CameraManager cameraManager = app.getSystemService(CameraManager.class);
        view(R.id.torch_ll).performClick();
        // Torch state is read per camera id, here the "0" added in connect.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertTrue(drawnOn(R.id.torch_iv));
        view(R.id.torch_ll).performClick();
        // The second click turns the torch off again.
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void rotationTileFlipsAutoRotate() throws InterruptedException {
        connect();
        view(R.id.rotate_ll).performClick();
        // Unset rotation reads as off, so one click turns it on.
        assertTrue(Constants.isRotationOn(app));
        assertTrue(drawnOn(R.id.rotate_iv));
    }

    @Test
    public void rotationTileWithoutWritePermissionShowsWhatToEnable() {
        connect();
        // Denies the write-settings app-op after connect, so the tile finds it cannot write.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        view(R.id.rotate_ll).performClick();
        assertFalse(Constants.isRotationOn(app));
        // Rotation stays off, and the error text tells the user what to enable.
        assertEquals(View.VISIBLE, view(R.id.error_text).getVisibility());
    }

    @Test
    public void soundTileSwitchesBetweenNormalAndSilent() throws InterruptedException {
        connect();
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        view(R.id.sound_ll).performClick();
        // The ringer starts normal, so the first click silences it and draws off; the second click
        // restores normal and draws on.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertFalse(drawnOn(R.id.sound_iv));
        view(R.id.sound_ll).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertTrue(drawnOn(R.id.sound_iv));
    }

    @Test
    public void requestBroadcastsPerformTheirGlobalActionsAndAnswer() {
        connect();
        // Three custom request actions, each mapped to one global action.
        app.sendBroadcast(new Intent("com.system.request.lock.screen"));
        app.sendBroadcast(new Intent("com.system.request.screen.shot"));
        app.sendBroadcast(new Intent("com.system.request.power.dialog"));
        idleFor(0);
        // The actions are performed in the order the broadcasts were sent.
        assertEquals(Arrays.asList(GLOBAL_ACTION_LOCK_SCREEN, GLOBAL_ACTION_TAKE_SCREENSHOT, GLOBAL_ACTION_POWER_DIALOG),
                shadowOf(service).getGlobalActionsPerformed());
        // Each request answers with one broadcast of this action, three in all.
        assertEquals(3, shadowOf(app).getBroadcastIntents().stream().filter(i -> "xxx.yyy.zzz.ok".equals(i.getAction())).count());
    }

    @Test
    public void stateBroadcastsRedrawTheirTiles() throws InterruptedException {
        connect();
        // State is changed first; only the matching broadcast then makes the panel read it again.
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // A connected Wi-Fi NetworkInfo, because Utils.isWifiOn reads the broadcast's extra rather
        // than the system.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idleFor(0);
        assertTrue(drawnOn(R.id.wifi_iv));
        assertTrue(drawnOn(R.id.airplane_iv));
        assertTrue(drawnOn(R.id.bluetooth_iv));
        assertTrue(drawnOn(R.id.location_iv));
    }

    @Test
    public void screenBroadcastsRecordWhetherThePhoneIsLocked() {
        connect();
        KeyguardManager keyguardManager = app.getSystemService(KeyguardManager.class);
        // The keyguard reports restricted input, so a screen-off broadcast must mark the phone
        // locked.
        shadowOf(keyguardManager).setinRestrictedInputMode(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        assertTrue(service.isPhoneLocked);

        shadowOf(keyguardManager).setinRestrictedInputMode(false);
        // User-present with input no longer restricted clears the lock.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idleFor(0);
        assertFalse(service.isPhoneLocked);
    }

    @Test
    public void postedNotificationShowsInTheListAndItsRemovalDropsIt() {
        connect();
        // A separate listener instance; it reaches the overlay only through its local broadcast.
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        Notification notification = new Notification.Builder(app, "c").setContentTitle("Hello").setContentText("World").build();
        // Posting and removing the same object gives the same key, so the removal finds the entry.
        StatusBarNotification posted = new StatusBarNotification("pkg", "pkg", 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
        ListView list = (ListView) view(R.id.notification_list);

        listener.onNotificationPosted(posted);
        idleFor(0);
        // After idling, the list shows the title alone.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hello", list.getAdapter().getItem(0));

        listener.onNotificationRemoved(posted);
        idleFor(0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void endingTheServiceRemovesTheOverlayAndItsReceivers() throws ReflectiveOperationException {
        connect();
        // Reads the shadow's static set of torch callbacks by reflection, to see whether the
        // panel's callback is still registered.
        Field torchCallbacks = ShadowCameraManager.class.getDeclaredField("torchCallbacks");
        torchCallbacks.setAccessible(true);
        Set<?> registered = (Set<?>) torchCallbacks.get(null);
        assertFalse(registered.isEmpty());
        // destroy runs onDestroy, which must unregister the torch callback, remove the overlay and
        // the settings observer, and stop the request receivers.
        controller.destroy();
        assertTrue(registered.isEmpty());
        assertFalse(service.statusBarView.isAttachedToWindow());
        assertTrue(shadowOf(resolver).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
        // Sent after destroy; no global action may follow.
        app.sendBroadcast(new Intent("com.system.request.power.dialog"));
        idleFor(0);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }
}
