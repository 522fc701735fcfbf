/*
 * Stand-in for the Google Mobile Ads AdRequest (not the real library): an empty request built by
 * AdRequest.Builder. It carries nothing and asks no network.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
