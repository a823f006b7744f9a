/*
 * Application-wide singleton that starts Flurry analytics at launch and builds AdMob ad requests
 * limited to family content, optionally marked non-personalized through the flag that setNPA sets.
 */
package com.calviro.photofunnybaby;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static MyApplication instance;
    /**
     * Nothing in this class changes it, so getShowAds returns true.
     */
    private boolean showAds = true;

    /**
     * When true, getAdRequest adds npa=1 to the AdMob extras to ask for non-personalized ads; it
     * starts as false.
     */
    private boolean NPA = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        FlurryAgent.Builder fb = new FlurryAgent.Builder().withLogEnabled(true);
        fb.build(this, getString(R.string.flurry_api_key));


    }

    public static MyApplication getInstance() {
        return instance;
    }

    public AdRequest getAdRequest() {

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        extras.putBoolean("is_designed_for_families", true);

        if (NPA) {
            Log.d("npa", "1");
            extras.putString("npa", "1");
        } else {
            Log.d("npa", "0");
        }

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addTestDevice("A3B1D6C6CB34041E91F36A3DA41831AF")
                .addTestDevice("C8F1B921449B986BF092BF0D72A2D031")
                .addTestDevice("9F829711F5CE70D10142C62FDAD4FCF7")
                .build();
    }

    public boolean getShowAds() {
        return showAds;
    }

    public void setNPA(boolean NPA) {
        this.NPA = NPA;
    }
}
