/*
 * Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server: every
 * load answers "no fill".
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * The library's class also has onAdLoaded and other callbacks.
     */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
