/*
 * Stand-in for the Google Mobile Ads listener type the interstitial is given (not the real
 * library): the same "ad loaded" callback a() as AdListener, of which it is a kind.
 */
package com.google.android.gms.ads;

public class a_2 extends AdListener {

    public a_2() {
    }
}
