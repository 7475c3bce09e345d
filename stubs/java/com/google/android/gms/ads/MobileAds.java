// Stand-in for AdMob's MobileAds: starts no SDK and reaches no host.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "stand-in for " + applicationCode + ": no ads are served, every load reports no fill");
    }
}
