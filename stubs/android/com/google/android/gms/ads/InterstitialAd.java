/*
 * Stand-in for the Google Mobile Ads interstitial (the ad service is not served here): nothing
 * ever loads, so isLoaded() is always false and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "no ad service: interstitial not loaded");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d(TAG, "no interstitial loaded: nothing to show");
    }

    /** No ad is ever shown, so the listener is never called and need not be kept. */
    public void setAdListener(AdListener adListener) {
    }
}
