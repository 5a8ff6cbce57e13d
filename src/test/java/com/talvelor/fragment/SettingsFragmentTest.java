/*
 * Starts HomeActivity fully under Robolectric and checks the settings screen through its views,
 * the shared settings file, and the shadows for started services, activities, toasts and the main
 * looper. Within one test the preferences persist across start() calls, which the first-load test
 * relies on.
 */
package com.talvelor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;
import com.talvelor.R;
import com.talvelor.activites.ChangeWallpaperActivity;
import com.talvelor.activites.CustomizeControlActivity;
import com.talvelor.activites.HomeActivity;
import com.talvelor.activites.MoreActivity;
import com.talvelor.background.PrefManager;
import com.talvelor.background.Utils;
import com.talvelor.services.MyService;
import com.talvelor.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file every helper writes, so raw keys such as service_started can be checked
     * directly.
     */
    private final SharedPreferences pref = new PrefManager(app).pref;

    private HomeActivity start() {
        // setup runs create, start and resume, so onStart's ad load and the overlay permission
        // request have both happened on return.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock, running delayed work that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void opensWithSavedToggleStatesAndFonts() {
        // Saved before start, so the screen must read it while building; the controls key stays
        // unset and so reads false.
        Constants.setNotiEnabled(app, true);
        HomeActivity activity = start();
        assertTrue(((ToggleButton) activity.findViewById(R.id.enable_notification_gesture)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.enable_controls_gesture)).isChecked());
        // A non-default typeface on tv_more shows the fonts were applied.
        assertNotEquals(Typeface.DEFAULT, ((TextView) activity.findViewById(R.id.tv_more)).getTypeface());
    }

    @Test
    public void controlsToggleSavesAndStartsOrStopsTheService() {
        View toggle = start().findViewById(R.id.enable_controls_gesture);
        // One click enables the setting, records service_started and starts MyService; the second
        // click reverses all three.
        toggle.performClick();
        assertTrue(Constants.getControlEnabled(app));
        assertTrue(pref.getBoolean("service_started", false));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        toggle.performClick();
        assertFalse(Constants.getControlEnabled(app));
        assertFalse(pref.getBoolean("service_started", true));
        // getNextStoppedService confirms stopService was called for the same component.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void notificationToggleSavesAndPromptsOnlyWhileAccessIsOff() {
        View toggle = start().findViewById(R.id.enable_notification_gesture);
        toggle.performClick();
        assertTrue(Constants.getNotiEnabled(app));
        // With notification access off, enabling shows the prompt toast.
        assertEquals("Enable Notification from permission screen", ShadowToast.getTextOfLatestToast());

        // Grants access through the secure listener setting, which getNotif reads via
        // NotificationManagerCompat.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.talvelor.services.NotificationService");
        toggle.performClick();
        assertFalse(Constants.getNotiEnabled(app));
        // Still one toast: with access on, the click turns the setting off and shows no new
        // prompt.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreAnswersPaid() {
        HomeActivity activity = start();
        View placeholder = activity.findViewById(R.id.fl_adplaceholder);
        activity.findViewById(R.id.remove_ads_rl).performClick();
        // Without a paid answer, the click changes neither the saved flag nor the ad.
        assertFalse(Utils.isAdsRemoved(app));
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // A static test switch, reset in finally so later tests see an unpaid store even if the
        // click throws.
        BillingClient.setPaidForTest(true);
        try {
            activity.findViewById(R.id.remove_ads_rl).performClick();
        } finally {
            BillingClient.setPaidForTest(false);
        }
        assertTrue(Utils.isAdsRemoved(app));
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    @Test
    public void rowsOpenTheirActivities() {
        HomeActivity activity = start();
        // Drops the overlay permission request started during creation, so the next started
        // activity is the row's.
        shadowOf(app).clearNextStartedActivities();
        // The rows and opened arrays pair up by index.
        int[] rows = {R.id.customize_rl, R.id.wallpaper_rl, R.id.more_rl};
        Class<?>[] opened = {CustomizeControlActivity.class, ChangeWallpaperActivity.class, MoreActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void infoRowPlaysTheAnimationAndHidesItAtItsEnd() throws InterruptedException {
        HomeActivity activity = start();
        View animation = activity.findViewById(R.id.iv_animation_2);
        activity.findViewById(R.id.info_rl).performClick();
        assertEquals(View.VISIBLE, animation.getVisibility());
        // The animation loads off the main thread, so real sleeps are mixed with looper time; the
        // loop gives up after 500 rounds.
        for (int i = 0; i < 500 && animation.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idleFor(100);
        }
        assertEquals(View.GONE, animation.getVisibility());
    }

    @Test
    public void onlyTheFirstLoadSetsTheDefaultWallpaperColour() {
        start();
        // The first start writes the default colour.
        assertEquals(app.getColor(R.color.default_wallpaper_color), pref.getInt("wallpaper_color", 0));
        Constants.setWallpaperColor(app, 7);
        // A second start must keep 7, because first_time_load is already false.
        start();
        assertEquals(7, pref.getInt("wallpaper_color", 0));
    }

    @Test
    public void overlayPermissionAnswerSetsTheLockscreenSetting() {
        HomeActivity activity = start();
        // The request HomeActivity made in onCreate because overlays were not allowed.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // Set before the answer, so the check made on receiving it sees the permission granted.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(pref.getBoolean("lockscreen", false));
    }

    @Test
    public void adLoadTwoSecondsAfterStartHidesThePlaceholderOnNoFill() {
        View placeholder = start().findViewById(R.id.fl_adplaceholder);
        // The ad loads two seconds after start: at 1.9 s the placeholder still shows, and by 2.1 s
        // the empty answer has hidden it.
        idleFor(1900);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        idleFor(200);
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    @Test
    public void noAdIsLoadedOnceAdsAreRemoved() {
        Utils.setAdsRemoved(app);
        View placeholder = start().findViewById(R.id.fl_adplaceholder);
        idleFor(3000);
        // Still visible at 3 s, because no load ran and so nothing hid it.
        assertEquals(View.VISIBLE, placeholder.getVisibility());
    }
}
