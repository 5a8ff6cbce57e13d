/*
 * Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server: every
 * load answers "no fill".
 */
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        /**
         * Ignores the flag; the library's builder keeps it for video ads.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
