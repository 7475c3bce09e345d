// Stand-in for Audience Network's NativeAdBase: loads report no fill, so there is never ad content to read.
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase extends BaseAd<NativeAdListener> {
    public enum MediaCacheFlag { NONE, ALL }

    NativeAdBase(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        loadAd();
    }

    /** Content and views exist only for a loaded ad, and none loads here. */
    IllegalStateException notLoaded() {
        return new IllegalStateException("Native ad " + placementId + " is not loaded");
    }

    public String getAdvertiserName() {
        throw notLoaded();
    }

    public String getAdSocialContext() {
        throw notLoaded();
    }

    public String getAdBodyText() {
        throw notLoaded();
    }

    public String getAdCallToAction() {
        throw notLoaded();
    }

    public boolean hasCallToAction() {
        throw notLoaded();
    }

    public String getSponsoredTranslation() {
        throw notLoaded();
    }

    public void downloadMedia() {
        throw notLoaded();
    }

    public void unregisterView() {
        throw notLoaded();
    }
}
