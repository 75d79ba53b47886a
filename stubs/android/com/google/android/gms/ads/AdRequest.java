/*
 * Stand-in for the Google Mobile Ads request (the ad service is not served here): it carries
 * nothing, since no request is ever sent.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Ignores the device id; the real builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
