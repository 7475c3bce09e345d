// Stand-in for Audience Network's InterstitialAd: loads report no fill.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Shows the ad if one is loaded; returns whether it was shown. */
    public boolean show() {
        return isAdLoaded();
    }
}
