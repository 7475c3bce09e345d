package com.quanofen;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvevel.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The AdMob counterpart of FacebookAdUtils: a native slot (a medium-rectangle AdView) and an
 * interstitial, each loaded ahead of its show and requested again once it is used.
 */
public class AdmobUtils
{
    private Context context;

    private InterstitialAd interstitialAd;

    /**
     * Holds at most one ad. A load that finishes later overwrites an ad that was not yet shown.
     */
    private AdView loadedNativeAd;

    public AdmobUtils(Context context) {
        this.context = context;
        initFullAd();
    }

    /**
     * The interstitial is created and its first load started here; after it is closed the next
     * one is requested, and a failed load is retried the next time a show finds none ready.
     */
    private void initFullAd() {
        try {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.admob_full_ad_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Requests the next interstitial as soon as this one is dismissed, so a later
                    // show usually finds one ready.
                    loadFullAd();
                }
            });
            loadFullAd();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void loadFullAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showFullAd() {
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                // Nothing is shown on this call; the load only prepares the next showFullAd.
                loadFullAd();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Loads one native ad; with a container it is shown there when it arrives, without one it is
     * kept for the next showNativeAd call.
     */
    public void loadNativeAd(final CardView mainContainer, final RelativeLayout nativeAdContainer, final int nativeAdStyle) {
        try {
            final AdView adView = new AdView(context);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(context.getString(R.string.admob_native_ad_id));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Stored first, because showNativeAd takes the ad from this field and clears
                    // it.
                    loadedNativeAd = adView;
                    // A preload started with null containers only stores the ad.
                    if (nativeAdContainer != null) {
                        showNativeAd(mainContainer, nativeAdContainer, nativeAdStyle);
                    }
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Shows the kept ad in the container (left alone when it already has a child) and requests
     * the next one; with no ad kept, one is loaded for this container instead.
     */
    public void showNativeAd(final CardView mainContainer, final RelativeLayout nativeAdContainer, final int nativeAdStyle) {
        try {
            // An ad is never added on top of one already in the container.
            if (nativeAdContainer == null || nativeAdContainer.getChildCount() > 0) {
                return;
            }
            if (loadedNativeAd == null) {
                // This load shows the ad in the same container when it arrives, through
                // onAdLoaded.
                loadNativeAd(mainContainer, nativeAdContainer, nativeAdStyle);
                return;
            }
            final View adView = loadedNativeAd;
            // Cleared before use so the same AdView is never added to two containers.
            loadedNativeAd = null;
            if (mainContainer != null) {
                // INVISIBLE, not GONE, so the card keeps its space in the layout.
                mainContainer.setVisibility(View.INVISIBLE);
            }
            nativeAdContainer.post(new Runnable() {
                @Override
                public void run() {
                    nativeAdContainer.addView(adView);
                }
            });
            // Preloads the next ad with no container, so it is only stored.
            loadNativeAd(null, null, nativeAdStyle);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
