// Stand-in base of the Audience Network ads: holds the placement and listener; a load never fills.
package com.facebook.ads;

import android.content.Context;

abstract class BaseAd<L extends AdListener> implements Ad {
    final Context context;
    final String placementId;
    private L listener;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.postNoFill(this, () -> listener);
    }

    /** No ad is ever served here, so none is loaded. */
    public boolean isAdLoaded() {
        return false;
    }
}
