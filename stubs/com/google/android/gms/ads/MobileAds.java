/*
 * Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt, so
 * this lets the app run and serves no ads. See README.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
