// Stand-in for AdMob's AdListener: callbacks with nothing to do by default; a load here always fails with no fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    /** Tells the listener, on the main thread, that no ad came. */
    static void postNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
