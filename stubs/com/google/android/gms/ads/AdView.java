/*
 * Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt, so
 * this lets the app run and serves no ads. See README.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The banner's place in a layout; it stays empty.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
