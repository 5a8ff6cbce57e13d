/*
 * Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server: every
 * load answers "no fill".
 */
package com.google.android.gms.ads;

public class LoadAdError {

    /**
     * Public fields here; the library's class gives these through getCode() and getMessage().
     */
    public final int code;
    public final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
