/*
 * Stand-in for the Google Mobile Ads listener (the ad service is not served here): the app
 * overrides onAdClosed; the stand-in ads never call it, since no ad is ever shown.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
