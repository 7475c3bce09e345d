// Stand-in for Audience Network's banner AdView: a plain RelativeLayout whose loads report no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.postNoFill(this, () -> listener);
    }

    /** A destroyed banner tells nobody anything more. */
    public void destroy() {
        listener = null;
    }
}
