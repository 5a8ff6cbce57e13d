/*
 * Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server: every
 * load answers "no fill".
 */
package com.google.android.gms.ads;

public class VideoOptions {

    public final boolean startMuted;

    private VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class Builder {

        private boolean startMuted;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
