// Stand-in for Audience Network's AudienceNetworkAds: starts no SDK and reaches no host.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "stand-in: no ads are served, every load reports no fill");
    }
}
