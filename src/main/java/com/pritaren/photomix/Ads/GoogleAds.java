/*
 * Creates one interstitial for the given activity and starts loading an ad into it at once.
 * showAd() only returns that same instance, so the caller decides when to show it.
 */
package com.pritaren.photomix.Ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Makes one interstitial and requests an ad for it; showAd() hands that interstitial out.
 */
public class GoogleAds {

    private final InterstitialAd interstitialAd;

    public GoogleAds(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd showAd() {
        return interstitialAd;
    }
}
