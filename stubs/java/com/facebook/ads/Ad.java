// Stand-in for Audience Network's Ad: an ad that is asked to load; this stand-in serves none.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
