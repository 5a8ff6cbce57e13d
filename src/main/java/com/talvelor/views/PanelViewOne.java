/*
 * Builds the first page of a control panel on a supplied content view. It wires tiles for Wi-Fi,
 * Bluetooth, mobile data, airplane mode, hotspot, location, torch, rotation, sound mode, auto
 * brightness, sync, screenshot, settings and wallpapers, plus brightness and media-volume sliders.
 * The constructor reads brightness limits and sets up torch tracking. initView must then run once:
 * it finds the views, attaches listeners, registers a broadcast receiver, a local receiver and a
 * settings observer, and paints current states through updateButtonStates. On Android 10 and later
 * many tiles do not change a setting themselves; they hand an intent and a label to the hosting
 * accessibility service and ask it to expand a system panel, and doCleanUp later undoes the
 * registrations.
 */
package com.talvelor.views;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraManager.TorchCallback;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.boxedverticalseekbar.BoxedVertical;
import com.talvelor.Controllers.DataSyncController;
import com.talvelor.Controllers.ScreenShotController;
import com.talvelor.Controllers.WifiController;
import com.talvelor.R;
import com.talvelor.background.WallpapersCategoryActivity;
import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.OnPanelItemClickListner;
import com.talvelor.utils.Constants;
import com.talvelor.utils.Utils;

import java.util.List;

/**
 * Implements SurfaceHolder.Callback so it can follow the surface that initView looks up in the
 * service's status bar view; the callbacks only store the holder or release the camera.
 */
public class PanelViewOne implements SurfaceHolder.Callback {
    /**
     * Replaced by surfaceCreated with whatever holder the surface reports.
     */
    SurfaceHolder holder;
    /**
     * Filled by getMaxMinBrightness in the constructor; maxBrightness later becomes the brightness
     * slider's maximum in initView.
     */
    int minBrightness, maxBrightness;
    /**
     * Opened only in acquireCamera and released by releaseCamera, surfaceChanged and doCleanUp;
     * null means no camera is held.
     */
    Camera cam;
    Parameters params;
    private final Context context;
    public Utils utils;
    private final View contentView;
    /**
     * Set only when the device reports a camera flash, so it stays null on devices without one.
     */
    private CameraManager mCameraManager;
    /**
     * The first id from the camera list; stays null if listing the cameras throws.
     */
    private String mCameraId;
    private TorchCallback torchCallback;
    private AudioManager mAudioManager;
    private SettingsContentObserver mSettingsContentObserver;
    OnPanelItemClickListner onPanelItemClickListner;
    /**
     * Written both by the torch callback and by turnFlashOnOff, and read by isFlashOn() to choose
     * the torch tile's animation.
     */
    boolean isFlashOn = false;
    private LottieAnimationView wifi_iv;
    private LottieAnimationView bluetooth_iv;
    private LottieAnimationView data_iv;
    private LottieAnimationView auto_brightness_iv;
    private LottieAnimationView airplane_iv;
    private LottieAnimationView sound_iv;
    private LottieAnimationView location_iv;
    private LottieAnimationView hotspot_iv;
    private LottieAnimationView flash_iv;
    private LottieAnimationView screenshot_iv;
    private LottieAnimationView rotate_iv;
    private BoxedVertical brightness_boxed_vertical;
    AppCompatSeekBar sound_boxed_vertical;
    /**
     * Loaded once in the constructor; the same Animation instance is started on several views at
     * once by the start-animation methods.
     */
    private final Animation fadeinAnim, fadeinAndScaleUp, fadeoutAnim;
    private ScreenShotController screenShotController;
    private DataSyncController dataSyncController;

    /**
     * The context is cast to MAccessibilityService in initView and in several tile handlers, so
     * those paths need it to be that service. The listener is called with (false, true) whenever a
     * tile's action should close the panel.
     */
    public PanelViewOne(View contentView, Context context, OnPanelItemClickListner onPanelItemClickListner) {

        this.contentView = contentView;
        this.context = context;
        utils = new Utils(context);
        this.onPanelItemClickListner = onPanelItemClickListner;
        screenShotController = new ScreenShotController(context);
        dataSyncController = new DataSyncController(context);
        fadeinAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeinAndScaleUp = AnimationUtils.loadAnimation(context, R.anim.fade_in_scale_up);
        fadeoutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // Runs before initView, which needs maxBrightness to set the slider range.
        getMaxMinBrightness();
        // Torch tracking is set up only when the flash feature is reported; otherwise
        // mCameraManager stays null, and turnFlashOnOff's catch block absorbs the resulting
        // exception.
        if (hasCameraFlash(context)) {
            mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // An empty id list throws here, and the catch leaves mCameraId null.
                mCameraId = mCameraManager.getCameraIdList()[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Keeps isFlashOn in step with torch changes from any source, including other apps;
            // the flag is set for whichever camera id reports a change.
            torchCallback = new TorchCallback() {

                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    isFlashOn = enabled;
                }
            };

            // Unregistered again in doCleanUp, which checks torchCallback for null first.
            mCameraManager.registerTorchCallback(torchCallback, null);
        }
    }


    /**
     * Chooses the top of the brightness range. Two manufacturers, matched case-insensitively, get
     * 255. Other devices on Android 10 or later whose model does not start with the checked prefix
     * get 1023. The rest read the framework integer resource, falling back to 255 if the lookup
     * throws. For example, an Android 9 phone without the resource ends with max 255 and min 0.
     */
    private void getMaxMinBrightness() {
        if (Build.MANUFACTURER.equalsIgnoreCase("oneplus") || Build.MANUFACTURER.equalsIgnoreCase("sony")) {
            maxBrightness = 255;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Build.MODEL.startsWith("IN20")) {
            maxBrightness = 1023;
        } else {
            try {
                maxBrightness = android.content.res.Resources.getSystem().getInteger(
                        getResIDWithName("integer", "config_screenBrightnessSettingMaximum"));
            } catch (Exception e) {
                maxBrightness = 255;
            }
        }
        try {
            minBrightness = android.content.res.Resources.getSystem().getInteger(
                    getResIDWithName("integer", "config_screenBrightnessSettingMinimum"));
        } catch (Exception e) {
            minBrightness = 0;
        }
    }

    /**
     * Looks up a resource id by name and type in the "android" package. getIdentifier returns 0
     * when the resource is absent, and that case is turned into a NotFoundException so the
     * callers' catch blocks apply their fallback values.
     */
    public static int getResIDWithName(String resType, String name) { // integer, config_screenBrightnessSettingMaximum
        int resID = android.content.res.Resources.getSystem().getIdentifier(name, resType, "android");
        if ( 0 != resID ) {
            return( resID );
        }
        throw( new Resources.NotFoundException( "Cannot find '" + resType + "' for '" + name + "', or this resource currently is not available for API " + Build.VERSION.SDK_INT ) );
    }

    /**
     * Copies the music stream's maximum and current level into the volume slider, for example max
     * 15 with progress 7. mAudioManager is set only partway through initView, so an observer
     * callback arriving before then is skipped. When the value changes, setProgress also reaches
     * the seek listener attached in initView, which writes the same level back to the stream.
     */
    public void updateVolume() {
        if (mAudioManager != null) {
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            sound_boxed_vertical.setMax(maxVolume);
            sound_boxed_vertical.setProgress(currentVolume);
        }
    }

    /**
     * Order matters: the observer is registered first, then the sliders are set up, the tile
     * listeners attached, the surface callback added and the receivers registered, and finally
     * every tile is painted from current state.
     */
    @SuppressLint("NewApi")
    public void initView() {
        // The observer watches every System setting and its descendants, so any change there
        // re-reads the volume, not only volume changes.
        mSettingsContentObserver = new SettingsContentObserver(context, new Handler());
        context.getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);
        setTouchListeners();
        brightness_boxed_vertical = contentView.findViewById(R.id.brightness_control);
        sound_boxed_vertical = contentView.findViewById(R.id.sound_boxed_vertical);
        brightness_boxed_vertical.setMax(maxBrightness);
        brightness_boxed_vertical.setCornerRadius((int) Constants.convertDpToPixel(11, context));
        // The slider is loaded with the current brightness only when write-settings permission is
        // granted; otherwise it keeps its default position.
        if (Constants.checkSystemWritePermission(context)) {
            utils.getBoxBrightness(brightness_boxed_vertical, context);
        }

        brightness_boxed_vertical.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int points) {
                try {
                    // Values of 0 and 1 are never written, so dragging to the very bottom leaves
                    // the last written brightness in place; any exception from the write is
                    // swallowed.
                    if (points > 1 && Constants.checkSystemWritePermission(context))
                        utils.setBrightness(points, context);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {

            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {
            }
        });

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // This first fill runs before the seek listener is attached, so it cannot trigger a volume
        // write.
        updateVolume();

        sound_boxed_vertical.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Volume writes are gated on the same write-settings permission check as
                    // brightness; flag value 0 asks for no volume UI or sound.
                    if (Constants.checkSystemWritePermission(context)) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }
                } catch (Exception e) {
                }
            }
        });

        contentView.findViewById(R.id.auto_brightness_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A tap flips between automatic and manual. If putInt throws, for example
                    // without write permission, the error text is shown instead.
                    if (utils.getBrightMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        android.provider.Settings.System.putInt(context.getContentResolver(),
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        // Across this file a tile's on state is painted with "start","mid",true
                        // and its off state with "mid","end",false.
                        utils.setLottiViewState(auto_brightness_iv, "mid", "end", false);
                    } else {
                        android.provider.Settings.System.putInt(context.getContentResolver(),
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        utils.setLottiViewState(auto_brightness_iv, "start", "mid", true);
                    }

                } catch (Exception e) {
                    // Shown through setErrorText on the service's status bar view;
                    // updateButtonStates hides it again.
                    setErrorText(context.getString(R.string.enable_control_center_options));
                }
            }
        });

        // Builds a launcher intent for the system tethering settings activity by explicit
        // component. Below Android 10 it starts that activity directly, ignoring failure, and
        // closes the panel. From Android 10 the intent and the hotspot label go to the service,
        // which expands the system panel.
        contentView.findViewById(R.id.hotspot_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                    onPanelItemClickListner.onItemClicked(false, true);
                } else {
                    ((MAccessibilityService) context).buttonName = utils.getHotspotLabel();
                    ((MAccessibilityService) context).launchIntent = intent;
                    ((MAccessibilityService) context).expandSystemPanel();
                }
                // Painted on immediately, whatever the real state is.
                utils.setLottiViewState(hotspot_iv, "start", "mid", true);

                // After 3000 ms the tile is repainted from isHotspotOn, replacing the on state
                // painted just above.
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (utils.isHotspotOn(context)) {
                            utils.setLottiViewState(hotspot_iv, "start", "mid", true);
                        } else {
                            utils.setLottiViewState(hotspot_iv, "mid", "end", false);
                        }
                    }
                }, 3000);

            }
        });

        // Plays the icon from "start" to "end"; 300 ms later it resets the icon, opens system
        // Settings in a new task and closes the panel. A missing activity is only logged, and the
        // panel still closes.
        contentView.findViewById(R.id.settings_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.setLottiViewState(contentView.findViewById(R.id.settings_iv), "start", "end", true);
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        utils.setLottiViewState(contentView.findViewById(R.id.settings_iv), "start", "start", false);
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        onPanelItemClickListner.onItemClicked(false, true);
                    }
                }, 300);

            }
        });

        // Same sequence as the settings tile, but it opens WallpapersCategoryActivity in a new
        // task.
        contentView.findViewById(R.id.background_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.setLottiViewState(contentView.findViewById(R.id.background_iv), "start", "end", true);
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        utils.setLottiViewState(contentView.findViewById(R.id.background_iv), "start", "start", false);
                        try {
                            Intent intent = new Intent(context, WallpapersCategoryActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        onPanelItemClickListner.onItemClicked(false, true);
                    }
                }, 300);

            }
        });

        wifi_iv = contentView.findViewById(R.id.wifi_iv);

        // A long press opens the intent supplied by WifiController in a new task and closes the
        // panel. Returning true consumes the press, so the click listener below does not also
        // fire.
        contentView.findViewById(R.id.wifi_ll).setOnLongClickListener(view -> {
            Intent panelIntent = new WifiController(context).getIntent();
            panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(panelIntent);
            onPanelItemClickListner.onItemClicked(false, true);
            return true;
        });

        // Below Android 10 Wi-Fi is switched directly through WifiManager. From Android 10 the
        // secondary label shows a transient text chosen from the current state, and the Wi-Fi
        // panel intent goes to the service. The tile image itself is updated later by
        // mInfoReceiver on network state broadcasts.
        contentView.findViewById(R.id.wifi_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                    } else {
                        wifiManager.setWifiEnabled(true);
                    }
                } else {
                    if(wifiManager.isWifiEnabled()){
                        ((TextView) contentView.findViewById(R.id.wifi_tv2)).setText(context.getString(R.string.quick_settings_wifi_secondary_label_transient_off));
                    } else {
                        ((TextView) contentView.findViewById(R.id.wifi_tv2)).setText(context.getString(R.string.quick_settings_connecting));
                    }
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                    panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((MAccessibilityService) context).buttonName = utils.getWifiLabel();
                    ((MAccessibilityService) context).launchIntent = panelIntent;
                    ((MAccessibilityService) context).expandSystemPanel();
                }
            }
        });

        airplane_iv = contentView.findViewById(R.id.airplane_iv);
        // Below Android 10, utils switches airplane mode and repaints the tile, then the panel
        // closes. From Android 10 the internet connectivity panel is handed to the service with
        // the airplane label.
        contentView.findViewById(R.id.airplane_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    utils.modifyAirplanemode(context);
                    utils.isAirplaneModeOn(context, airplane_iv);
                    onPanelItemClickListner.onItemClicked(false, true);
                } else {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((MAccessibilityService) context).buttonName = utils.getAirPlaneLabel();
                    ((MAccessibilityService) context).launchIntent = panelIntent;
                    ((MAccessibilityService) context).expandSystemPanel();
                }
            }
        });

        bluetooth_iv = contentView.findViewById(R.id.bluetooth_iv);
        // Up to API 30 the adapter is switched directly, and nothing happens when the device has
        // no adapter. From API 31 the Bluetooth settings intent goes to the service. The tile
        // image follows from mInfoReceiver's Bluetooth state broadcasts.
        contentView.findViewById(R.id.bluetooth_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    if (bAdapter != null) {
                        if (bAdapter.isEnabled()) {
                            bAdapter.disable();
                        } else {
                            bAdapter.enable();
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Intent panelIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((MAccessibilityService) context).buttonName = utils.getBlueToothLabel();
                    ((MAccessibilityService) context).launchIntent = panelIntent;
                    ((MAccessibilityService) context).expandSystemPanel();
                }
            }
        });

        data_iv = contentView.findViewById(R.id.data_iv);
        // Below Android 10 it tries the data usage summary activity by component and falls back to
        // data roaming settings. The panel closes only after one of them starts, and a double
        // failure is ignored. From Android 10 the internet panel goes to the service, and the data
        // tile is repainted after 1000 ms.
        contentView.findViewById(R.id.data_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        context.startActivity(intent);
                        onPanelItemClickListner.onItemClicked(false, true);
                    } catch (Exception e) {
                        try {
                            Intent roamingIntent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                            roamingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(roamingIntent);
                            onPanelItemClickListner.onItemClicked(false, true);
                        } catch (Exception e1) {
                        }
                    }

                } else {

                    Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((MAccessibilityService) context).buttonName = utils.getDataLabel();
                    ((MAccessibilityService) context).launchIntent = panelIntent;
                    ((MAccessibilityService) context).expandSystemPanel();
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            utils.mobilecheack(context, data_iv);
                        }
                    }, 1000);
                }
            }
        });

        location_iv = contentView.findViewById(R.id.location_iv);
        contentView.findViewById(R.id.location_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is closed only when toggleLocation returns false.
                boolean success = utils.toggleLocation(context, location_iv);
                if (!success) {
                    onPanelItemClickListner.onItemClicked(false, true);
                }
            }
        });


        screenshot_iv = contentView.findViewById(R.id.screenshot_iv);
        // The icon starts at its "end" frame and is reset there again on each capture.
        utils.setLottiViewState(screenshot_iv, "end", "end", false);
        contentView.findViewById(R.id.screenshot_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After 300 ms the listener is told to close the panel before the capture is
                // requested through the service. A false result from the controller shows a toast.
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPanelItemClickListner.onItemClicked(false, true);

                        utils.setLottiViewState(screenshot_iv, "end", "end", false);
                        boolean isSuccess = screenShotController.takeScreenShot((MAccessibilityService) context);
                        if (!isSuccess) {
                            Toast.makeText(context, "This feature not supported on your mobile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 300);
            }
        });

        // Reads the current sync state, writes its opposite through the controller, and paints the
        // tile to match the new state.
        contentView.findViewById(R.id.sync_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSyncController.getIntent();
                if (dataSyncController.getState()) {
                    dataSyncController.setSyncState(false);
                    utils.setLottiViewState(contentView.findViewById(R.id.sync_iv), "mid", "end", false);
                } else {
                    dataSyncController.setSyncState(true);
                    utils.setLottiViewState(contentView.findViewById(R.id.sync_iv), "start", "mid", true);
                }
            }
        });


        flash_iv = contentView.findViewById(R.id.torch_iv);
        // Painted off at setup; updateButtonStates later repaints it from isFlashOn.
        utils.setLottiViewState(flash_iv, "mid", "end", false);
        contentView.findViewById(R.id.torch_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnFlashOnOff();
            }
        });

        rotate_iv = contentView.findViewById(R.id.rotate_iv);
        // Rotation state is read only with write-settings permission; without it the icon keeps
        // whatever frame it has.
        if (Constants.checkSystemWritePermission(context)) {
            if (Constants.isRotationOn(context)) {
                utils.setLottiViewState(rotate_iv, "start", "mid", true);
            } else {
                utils.setLottiViewState(rotate_iv, "mid", "end", false);
            }
        }
        contentView.findViewById(R.id.rotate_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permission, the rotate view is passed to utils.isAutoRotateOn; without it,
                // the shared error text is shown.
                if (Constants.checkSystemWritePermission(context)) {
                    utils.isAutoRotateOn(context, rotate_iv);
                } else {
                    setErrorText(context.getString(R.string.enable_control_center_options));
                }
            }
        });

        sound_iv = contentView.findViewById(R.id.sound_iv);
        contentView.findViewById(R.id.sound_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The argument true is used on a tap, while updateButtonStates passes false.
                    // An exception shows the notification-permission error text.
                    utils.changeSoundMode(context, true, sound_iv);
                } catch (Exception e) {
                    setErrorText(context.getString(R.string.enable_notification_permission));
                }
            }
        });

        // These two views are found after their click listeners were attached; the listeners read
        // the fields only at tap time, so the order works.
        auto_brightness_iv = contentView.findViewById(R.id.auto_brightness_iv);
        hotspot_iv = contentView.findViewById(R.id.hotspot_iv);

        Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
        // The surface comes from the service's statusBarView, not from contentView, and this
        // object receives its callbacks.
        surfaceView = ((MAccessibilityService) context).statusBarView.findViewById(R.id.surfaceView);
        holder = surfaceView.getHolder();
        holder.addCallback(this);

        // Combines system state broadcasts with custom action strings that are handled in
        // sendAccessibilityEvent and in the lock-state tracking of mInfoReceiver.
        IntentFilter mInfoFilter = new IntentFilter();
        mInfoFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mInfoFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        mInfoFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mInfoFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mInfoFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        mInfoFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mInfoFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // The same package-specific action is also registered on the local broadcast manager
        // below.
        mInfoFilter.addAction("from_notification_service" + context.getPackageName());
        mInfoFilter.addAction("com.system.request.lock.screen");
        mInfoFilter.addAction("com.system.request.screen.shot");
        mInfoFilter.addAction("com.system.request.power.dialog");
        mInfoFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mInfoFilter.addAction(Intent.ACTION_SCREEN_ON);
        mInfoFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mInfoFilter.addAction(Intent.ACTION_USER_PRESENT);

        // As a non-exported receiver it gets system broadcasts, while the custom action strings
        // arrive only when they are sent from this app.
        ContextCompat.registerReceiver(context, mInfoReceiver, mInfoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter notiFilter = new IntentFilter();
        notiFilter.addAction("from_notification_service" + context.getPackageName());
        try {

            // A failure to register here is only logged; doCleanUp unregisters the local receiver
            // again.
            LocalBroadcastManager.getInstance(context).registerReceiver(notiReceiver, notiFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last, because it reads every tile view found above.
        updateButtonStates();
    }

    /**
     * Forwards local broadcasts whose action is "from_notification_service" plus the package name
     * to the service's updateNotificationList; other actions return early. The onReceive parameter
     * shadows the field, so the cast goes through PanelViewOne.this.context.
     */
    BroadcastReceiver notiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (!intent.getAction().matches("from_notification_service" + context.getPackageName()))
                    return;
                if (intent.getAction().equals("from_notification_service" + context.getPackageName())) {
                    ((MAccessibilityService) PanelViewOne.this.context).updateNotificationList(intent);
                }
            }
        }
    };

    /**
     * Repaints every tile from current state; it is called at the end of initView and is public
     * for other callers. Wi-Fi uses the cached isWifiOn, which stays false until a network state
     * broadcast arrives. The torch uses isFlashOn, and rotation is read only with write-settings
     * permission.
     */
    public void updateButtonStates() {
        utils.setWifiState(isWifiOn, wifi_iv);
        isFlashOn();
        updateVolume();
        if (dataSyncController.getState()) {
            utils.setLottiViewState(contentView.findViewById(R.id.sync_iv), "start", "mid", true);
        } else {
            utils.setLottiViewState(contentView.findViewById(R.id.sync_iv), "mid", "end", false);
        }
        // The settings and background icons go back to the frames used before a tap.
        utils.setLottiViewState(contentView.findViewById(R.id.settings_iv), "start", "end", false);
        utils.setLottiViewState(contentView.findViewById(R.id.background_iv), "start", "end", false);
        ((MAccessibilityService) context).statusBarView.findViewById(R.id.error_text).setVisibility(View.GONE);
        if (utils.getBrightMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            utils.setLottiViewState(auto_brightness_iv, "start", "mid", true);
        } else {
            utils.setLottiViewState(auto_brightness_iv, "mid", "end", false);
        }

        if (utils.isHotspotOn(context)) {
            utils.setLottiViewState(hotspot_iv, "start", "mid", true);
        } else {
            utils.setLottiViewState(hotspot_iv, "mid", "end", false);
        }
        utils.changeSoundMode(context, false, sound_iv);
        utils.isAirplaneModeOn(context, airplane_iv);
        utils.isBluetoothOn(bluetooth_iv);
        utils.mobilecheack(context, data_iv);
        utils.gpsstate(context, location_iv);
        if (Constants.checkSystemWritePermission(context)) {
            if (Constants.isRotationOn(context)) {
                utils.setLottiViewState(rotate_iv, "start", "mid", true);
            } else {
                utils.setLottiViewState(rotate_iv, "mid", "end", false);
            }
        }
    }

    /**
     * Called for every broadcast that mInfoReceiver gets. Lock screen and screenshot requests are
     * performed only on Android 9 and later, while the power dialog request works on any version.
     * Each performed action is followed by broadcasting an intent with a fixed action string, and
     * any other action has no effect here.
     */
    private void sendAccessibilityEvent(Intent intent) {
        Intent callbackIntent = new Intent();
        callbackIntent.setAction("xxx.yyy.zzz.ok");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (intent.getAction().matches("com.system.request.lock.screen")) {
                ((MAccessibilityService) context).performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                context.sendBroadcast(callbackIntent);
            }

            if (intent.getAction().matches("com.system.request.screen.shot")) {
                ((MAccessibilityService) context).performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                context.sendBroadcast(callbackIntent);
            }
        }

        if (intent.getAction().matches("com.system.request.power.dialog")) {
            ((MAccessibilityService) context).performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
            context.sendBroadcast(callbackIntent);
        }
    }

    /**
     * Last result of utils.isWifiOn for a network state broadcast; read by updateButtonStates.
     */
    private boolean isWifiOn = false;
    /**
     * Passes each broadcast to sendAccessibilityEvent first, then refreshes the tile that matches
     * the action.
     */
    private final BroadcastReceiver mInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendAccessibilityEvent(intent);
            if (intent.getAction().matches(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                isWifiOn = utils.isWifiOn(intent, wifi_iv);
            }

            if (intent.getAction().matches(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                utils.isAirplaneModeOn(PanelViewOne.this.context, airplane_iv);
            }

            if (intent.getAction().matches(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                utils.isBluetoothOn(bluetooth_iv);
            }

            if (intent.getAction().matches(Intent.ACTION_CONFIGURATION_CHANGED)
                    || intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                utils.gpsstate(PanelViewOne.this.context, location_iv);
            }

            // Keyguard state is checked only for user present, screen on and screen off.
            String action = intent.getAction();
            KeyguardManager myKM = (KeyguardManager) PanelViewOne.this.context.getSystemService(Context.KEYGUARD_SERVICE);
            if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {
                // The service's isPhoneLocked follows the keyguard's restricted-input mode, true
                // while the lock screen is up.
                if (myKM.inKeyguardRestrictedInputMode()) {
                    ((MAccessibilityService) PanelViewOne.this.context).isPhoneLocked = true;
                } else {
                    ((MAccessibilityService) PanelViewOne.this.context).isPhoneLocked = false;
                }
            }
        }
    };

    /**
     * Releases the camera and unregisters both receivers, the torch callback and the observer. The
     * IllegalArgumentException thrown when a receiver was never registered, for example before
     * initView or on a second call, is caught. If the first unregister throws, the local receiver
     * is not removed.
     */
    public void doCleanUp() {
        // Same release sequence as releaseCamera.
        if (cam != null) {
            cam.stopPreview();
            cam.setPreviewCallback(null);
            cam.release();
            cam = null;
        }

        try {
            if (mInfoReceiver != null)
                context.unregisterReceiver(mInfoReceiver);
            if (notiReceiver != null)
                LocalBroadcastManager.getInstance(context).unregisterReceiver(notiReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // torchCallback is non-null only when the constructor found a flash, so mCameraManager is
        // set whenever this call runs.
        if (torchCallback != null)
            mCameraManager.unregisterTorchCallback(torchCallback);
        try {
            if (mSettingsContentObserver != null)
                context.getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the holder is stored; no camera is opened here.
        this.holder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Any camera held is released whenever the surface's format or size changes.
        releaseCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Opens the default camera only if none is held, then reads its parameters and binds the
     * preview to the holder. If open itself fails, cam is still null and a toast is shown. If a
     * later step fails, the camera is released and cam reset, so cam is either fully set up or
     * null.
     */
    private void acquireCamera(SurfaceHolder holder) {
        if (cam == null) {
            try {
                cam = Camera.open();
                params = cam.getParameters();
                cam.setPreviewDisplay(holder);
            } catch (Exception e) {
                if (cam == null) {
                    Toast.makeText(context, "Phone restart required for this feature.!", Toast.LENGTH_SHORT).show();
                } else {
                    cam.release();
                    cam = null;
                }
            }
        }
    }

    /**
     * Stops the preview, clears the callback and releases; when cam is already null, a repeat call
     * does nothing.
     */
    private void releaseCamera() {
        if (cam != null) {
            cam.stopPreview();
            cam.setPreviewCallback(null);
            cam.release();
            cam = null;
        }
    }

    /**
     * Writes the message into the service's status bar error view and makes it visible;
     * updateButtonStates hides it again.
     */
    private void setErrorText(String error) {
        ((TextView) ((MAccessibilityService) context).statusBarView.findViewById(R.id.error_text)).setText(error);
        ((MAccessibilityService) context).statusBarView.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
    }

    private SurfaceView surfaceView;

    /**
     * Switches the torch on the stored camera id and sets the flag right after the call. If
     * setTorchMode throws, the assignment is skipped and the flag keeps its old value. Either way
     * the tile is then repainted from the flag, and the torch callback may set the flag again
     * afterwards.
     */
    private void turnFlashOnOff() {
        try {
            if (!isFlashOn) {
                mCameraManager.setTorchMode(mCameraId, true);
                isFlashOn = true;
            } else {
                mCameraManager.setTorchMode(mCameraId, false);
                isFlashOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isFlashOn();
    }

    /**
     * Paints the torch tile from isFlashOn using the shared on and off marker pairs.
     */
    private void isFlashOn() {
        if (isFlashOn) {
            utils.setLottiViewState(flash_iv, "start", "mid", true);
        } else {
            utils.setLottiViewState(flash_iv, "mid", "end", false);
        }
    }

    public static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Returns the last entry of the supported preview sizes, or null when the list is empty; it
     * does not compare sizes and depends on the list's order.
     */
    @SuppressWarnings("deprecation")
    private Camera.Size getSmallestPreviewSize(Parameters parameters) {
        List<Size> supportedSizes = parameters.getSupportedPreviewSizes();
        if (supportedSizes.size() > 0)
            return supportedSizes.get(supportedSizes.size() - 1);
        return null;
    }

    /**
     * Scans for the smallest width times height. For example 640x480 (307200) wins over 800x600
     * (480000). Because the comparison is strict, the first of two equal areas is kept, and an
     * empty list returns null.
     */
    @SuppressWarnings("deprecation")
    private Size getSmallestPictureSize(Parameters parameters) {
        List<Size> supportedSizes = parameters.getSupportedPictureSizes();

        Size smallestSize = null;
        for (Size size : supportedSizes) {
            if (smallestSize == null) {
                smallestSize = size;
            } else {
                int resultArea = smallestSize.width * smallestSize.height;
                int newArea = size.width * size.height;
                if (newArea < resultArea)
                    smallestSize = size;
            }
        }
        return (smallestSize);
    }

    /**
     * Starts one shared scale-up animation on four upper icons, then fades in the whole content
     * view.
     */
    public void startPanelUpperAnimations() {
        contentView.findViewById(R.id.wifi_iv).startAnimation(fadeinAndScaleUp);
        contentView.findViewById(R.id.sound_iv).startAnimation(fadeinAndScaleUp);
        contentView.findViewById(R.id.bluetooth_iv).startAnimation(fadeinAndScaleUp);
        contentView.findViewById(R.id.rotate_iv).startAnimation(fadeinAndScaleUp);
        contentView.startAnimation(fadeinAnim);
    }

    /**
     * Starts the shared scale-up animation on six lower icons, without fading the container.
     */
    public void startPanelLowerAnimations() {
        contentView.findViewById(R.id.airplane_iv).startAnimation(fadeinAndScaleUp);
        contentView.findViewById(R.id.torch_iv).startAnimation(fadeinAndScaleUp);
        contentView.findViewById(R.id.data_iv).startAnimation(fadeinAndScaleUp);
        contentView.findViewById(R.id.location_iv).startAnimation(fadeinAndScaleUp);
        contentView.findViewById(R.id.hotspot_iv).startAnimation(fadeinAndScaleUp);
        contentView.findViewById(R.id.auto_brightness_iv).startAnimation(fadeinAndScaleUp);
    }


    private void setTouchListeners() {
    }


    /**
     * Inner class so that onChange can call the enclosing panel's updateVolume.
     */
    public class SettingsContentObserver extends ContentObserver {
        private final Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means this observer's own changes are not reported back to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Runs for any change under System settings and re-reads only the music volume.
            updateVolume();
        }
    }

}
