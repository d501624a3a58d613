/*
 * Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt, so
 * this lets the app run and serves no ads. See README.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
