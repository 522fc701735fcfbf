/*
 * Stand-in for the Google Mobile Ads interstitial (not the real library): shows no ad and asks no
 * network. loadAd "loads" at once and reports it to the listener's onAdLoaded() on the main
 * thread; show() only records that it was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private int shownCount;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        // Reported after the caller has had the chance to set its listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the ad: the stand-in shows nothing, and a shown ad must be loaded again.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            shownCount++;
            Log.d("InterstitialAd", "stand-in interstitial shown");
        }
    }

    public int getShownCount() {
        return shownCount;
    }
}
