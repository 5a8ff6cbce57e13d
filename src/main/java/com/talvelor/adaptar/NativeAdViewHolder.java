/*
 * Tells the NativeAdView which child views hold the headline, body, call-to-action and icon. This
 * must happen before Constants.populateNativeAdView, which reads them back through the same
 * getters and casts them.
 */
package com.talvelor.adaptar;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.talvelor.R;

/**
 * Registers the ad_unified child views on the NativeAdView.
 */
public class NativeAdViewHolder {

    private final NativeAdView adView;

    public NativeAdViewHolder(NativeAdView adView) {
        this.adView = adView;
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
    }

    public NativeAdView getAdView() {
        return adView;
    }
}
