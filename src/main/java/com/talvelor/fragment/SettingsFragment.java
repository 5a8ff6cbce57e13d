/*
 * Builds the settings screen, binds two gesture toggles to stored flags, wires rows that open
 * other screens, and can show one native ad. onCreateView captures the host activity as context,
 * and onViewCreated and every listener rely on it. onViewCreated also keeps the root view for the
 * delayed ad check and hideAd. Ads load only if loadAd has set loadAds before the two-second
 * delayed task runs. refreshNativeAd then requests one ad, swaps it into the placeholder and keeps
 * it in mNativeAd so it can be destroyed later.
 */
package com.talvelor.fragment;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talvelor.PrferenceActivities.SettingsPreference;
import com.talvelor.R;
import com.talvelor.activites.ChangeWallpaperActivity;
import com.talvelor.activites.CustomizeControlActivity;
import com.talvelor.activites.HomeActivity;
import com.talvelor.activites.MoreActivity;
import com.talvelor.adaptar.NativeAdViewHolder;
import com.talvelor.background.PrefManager;
import com.talvelor.utils.Constants;
import com.talvelor.utils.MySettings;
import com.talvelor.utils.Utils;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    NotificationManager notificationManager;
    LocationManager locationManager;
    Context context;
    private LottieAnimationView iv_animation;
    /**
     * Holds the ad currently shown, so it can be destroyed when a newer ad replaces it or when the
     * fragment is destroyed.
     */
    private NativeAd mNativeAd;
    /**
     * Root view saved in onViewCreated; hideAd and the delayed ad task read it, and it stays null
     * until then.
     */
    private View view;
    Typeface typefaceBold;
    /**
     * Set only by loadAd and read once by the delayed task in onViewCreated, so calling loadAd
     * after that task has run loads nothing until the view is created again.
     */
    boolean loadAds=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is captured here, before onViewCreated, which uses it at once; the
        // remove-ads row later casts it to HomeActivity.
        context = getActivity();
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new PrefManager(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        this.view=view;
        typefaceBold = Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf");
        ((TextView)this.view.findViewById(R.id.touch_info_tv)).setTypeface(typefaceBold);
        ((TextView)this.view.findViewById(R.id.tv_control_gesture)).setTypeface(typefaceBold);
        ((TextView)this.view.findViewById(R.id.tv_noti_gesture)).setTypeface(typefaceBold);
        ((TextView)this.view.findViewById(R.id.customize_tv)).setTypeface(typefaceBold);
        ((TextView)this.view.findViewById(R.id.wallpaper_tv)).setTypeface(typefaceBold);
        ((TextView)this.view.findViewById(R.id.tv_remove_ads)).setTypeface(typefaceBold);
        ((TextView)this.view.findViewById(R.id.tv_more)).setTypeface(typefaceBold);

        // On Android 12 (API 31) and above a different animation view from the layout plays the
        // info-tap animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            iv_animation = view.findViewById(R.id.iv_animation_2);
        } else {
            iv_animation = view.findViewById(R.id.iv_animation);
        }


        ToggleButton enableNotificationGesture = view.findViewById(R.id.enable_notification_gesture);
        ToggleButton enableControlsGesture = view.findViewById(R.id.enable_controls_gesture);

        // Both toggles take their stored state before any listener is attached, so this setChecked
        // does not start or stop the service.
        enableNotificationGesture.setChecked(Constants.getNotiEnabled(context));

        enableControlsGesture.setChecked(Constants.getControlEnabled(context));

        // Saves the flag, then starts or stops the foreground service through Utils and records
        // the matching started state.
        enableControlsGesture.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            Constants.setControlEnabled(context,isChecked);
            if (isChecked) {
                Utils.startForegroundService(true, getActivity());
                Constants.setServiceStarted(context,true);
            } else {
                Utils.startForegroundService(false, getActivity());
                Constants.setServiceStarted(context,false);

            }
        });

        enableNotificationGesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved either way; when Constants.getNotif is false the toggle still
                // stays on and only a toast points the user to the permission screen.
                Constants.setNotiEnabled(context,isChecked);
                if(!Constants.getNotif(context))
                {
                    Toast.makeText(context, "Enable Notification from permission screen", Toast.LENGTH_LONG).show();
                }

            }
        });

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
       RelativeLayout rl_removeAds = view.findViewById(R.id.remove_ads_rl);
        // Works only while the host is a HomeActivity; any other host makes this cast throw.
        rl_removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).onRemoveAdButtonClicked();
            }
        });
        RelativeLayout rl_customize = view.findViewById(R.id.customize_rl);
        rl_customize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),CustomizeControlActivity.class));
            }
        });
        RelativeLayout rl_wallpaper = view.findViewById(R.id.wallpaper_rl);
        rl_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),ChangeWallpaperActivity.class));
            }
        });

        RelativeLayout rl_more = view.findViewById(R.id.more_rl);
        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context,MoreActivity.class));
            }
        });

       // After 2000 ms the task reads loadAds, so the host has that long after view creation to
       // call loadAd; the stored view field is passed because the parameter name is shadowed here.
       view.postDelayed(new Runnable() {
           @Override
           public void run() {
               if (loadAds) {
                   refreshNativeAd(SettingsFragment.this.view);
               }
           }
       },2000);

        // On first load the wallpaper color is seeded from the default color resource.
        if(Constants.isFirstTimeLoad(context))
        {
            Constants.setWallpaperColor(context,context.getResources().getColor(R.color.default_wallpaper_color));
        }

        // Only the info row routes through this fragment's onClick; the other rows have their own
        // listeners.
        view.findViewById(R.id.info_rl).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The outcome is read from Settings.canDrawOverlays when the screen returns, not from
        // resultCode; the lockscreen setting follows whether overlay drawing is allowed.
        if (requestCode == 9) {
            if (Settings.canDrawOverlays(context)) {
                enableLockToggle();
            } else {
                disableLockToggle();
            }
        }
    }


    private void disableLockToggle() {
        MySettings.setLockscreen(false,context);
    }

    private void enableLockToggle() {
        MySettings.setLockscreen(true,context);
    }

    /**
     * Does not load anything itself; it only arms the delayed task, and does so only while ads are
     * not removed.
     */
    public void loadAd() {
        if (!com.talvelor.background.Utils.isAdsRemoved(context)) {
            loadAds = true;
        }
    }



    private void refreshNativeAd(View view) {
        // If the fragment is detached or being removed, the placeholder is hidden and no request
        // is made.
        if ((!isAdded() || isRemoving())) {
            view.findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.ads_native));


        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                try {
                    // The load can finish after the fragment has left its activity; the ad is then
                    // dropped without being shown.
                    if (getActivity() == null || !isAdded() || isRemoving()) {
                        return;
                    }
                    // The old ad is destroyed before the new one is stored, so at most one ad is
                    // held at a time.
                    if (mNativeAd != null) {
                        mNativeAd.destroy();
                    }
                    mNativeAd = nativeAd;
                    FrameLayout frameLayout =
                            view.findViewById(R.id.fl_adplaceholder);
                    // Inflated without a parent, filled by Constants.populateNativeAdView, then
                    // swapped in after any earlier ad view is cleared.
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    Constants.populateNativeAdView(nativeAd, new NativeAdViewHolder(adView).getAdView());
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                    // The outer container is made visible only after the ad view has been filled
                    // and added.
                    view.findViewById(R.id.ll_native).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Any failure while showing the ad appears as a toast with the exception text.
                    Toast.makeText(context, "" + e, Toast.LENGTH_LONG).show();

                }
            }

        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // On failure only the placeholder is hidden; the ll_native container keeps its current
        // visibility.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                view.findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * view is null until onViewCreated has run.
     */
    public void hideAd() {
        // This hides only the placeholder; a load still running can later add its view there, but
        // that callback never makes the placeholder visible again.
        if (view != null) {
            view.findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent= new Intent(getActivity(), SettingsPreference.class);
        // A click on the info row plays the animation; any other view opens SettingsPreference.
        if (view.getId() == R.id.info_rl) {
            iv_animation.setVisibility(View.VISIBLE);
            iv_animation.playAnimation();
            // Clears listeners from earlier taps so repeated taps do not stack them, and the view
            // is hidden again when the animation ends.
            iv_animation.removeAllAnimatorListeners();
            iv_animation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    iv_animation.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        else {
            startActivity(intent);
        }
    }
}
