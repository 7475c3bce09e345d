// Stand-in for Audience Network's AdError; every load here ends in NO_FILL, told on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    /**
     * Carries no error code or message, unlike the SDK's.
     */
    public static final AdError NO_FILL = new AdError();

    /** Tells the listener set on the ad when the post runs (it may be swapped before) that no ad came. */
    static void postNoFill(final Ad ad, final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (listener != null) {
                    listener.onError(ad, NO_FILL);
                }
            }
        });
    }

    interface ListenerSource {
        AdListener listener();
    }
}
