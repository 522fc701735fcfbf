/*
 * Stand-in for the Google Mobile Ads AdListener (not the real library). onAdLoaded() is the
 * callback called by the stand-in AdView and InterstitialAd once their loadAd has "loaded".
 */
package com.google.android.gms.ads;

public class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }
}
