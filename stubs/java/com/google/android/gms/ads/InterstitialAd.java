// Stand-in for AdMob's InterstitialAd: loads report no fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.postNoFill(listener);
    }

    /** No ad is ever served here, so none is loaded. */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Throws, where the SDK only logs when unloaded.
     */
    public void show() {
        throw new IllegalStateException("Interstitial " + adUnitId + " is not loaded");
    }
}
