/*
 * Holds one process-wide interstitial ad. createInterstitial makes a new ad object and starts
 * loading it with the request from MyApplication. showInterstitial does nothing until that load
 * has finished, so calling it too early, or before any create, just shows nothing.
 */
package com.calviro.photofunnybaby.utils;

import android.content.Context;

import com.calviro.photofunnybaby.MyApplication;
import com.calviro.photofunnybaby.R;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The one interstitial ad: loaded on the start screen, shown as the editor opens once it has
 * loaded.
 */
public class InterstitialManager {
    private static final InterstitialManager instance = new InterstitialManager();
    private InterstitialAd interstitialAd;

    public static InterstitialManager getInstance() {
        return instance;
    }

    public void createInterstitial(Context context) {
        // Each call drops the previous ad, loaded or not, and starts a fresh load.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(MyApplication.getInstance().getAdRequest());
    }

    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
    }
}
