/*
 * Wraps the Facebook Audience Network SDK to load and show four ad formats for one Context:
 * rewarded video, interstitial, banner and native. Each format follows an init, load, show path.
 * SDK callbacks go to the optional CVideoAdListener or CAdListener set through the setters, and
 * null listeners are skipped. Interstitial dismissals and errors schedule a reload on a Handler.
 * When the AD_PREF preference is 2, a missing interstitial or native ad is handed to the AdMob
 * helper on ApplicationClass. Banner state lives in adView and isBannerLoaded, shared by the
 * banner methods, and most load and show methods catch Exception and print it instead of throwing.
 */
package com.quanofen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvevel.ApplicationClass;
import com.galvevel.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.utils.MyPrefrance;
import com.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FacebookAdUtils
{
    /**
     * Used to create every ad object, resolve the placement-id string resources and inflate the
     * native layouts, for the whole life of this object.
     */
    private Context context;

    /**
     * Assigned only by initVideoAd; the other video methods act on this instance.
     */
    private RewardedVideoAd rewardedVideoAd;
    private CVideoAdListener cVideoAdListener;

    /**
     * Created by initFullAd but not loaded there; loadFullAd issues the request.
     */
    private InterstitialAd interstitialAd;
    private CAdListener adListener;

    private AdView adView;
    /**
     * True once the current adView has loaded; a load error or onDestroyBannerAd resets it. It
     * decides whether loadBannerAd and setBannerView reuse adView or build a new one.
     */
    private boolean isBannerLoaded = false;

    public FacebookAdUtils(Context context) {
        this.context = context;
        // Runs at construction, so the signing-key digests are logged once per instance.
        getHashKey();
    }

    public void setcVideoAdListener(CVideoAdListener cVideoAdListener) {
        this.cVideoAdListener = cVideoAdListener;
    }

    public void setAdListener(CAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * For each certificate the app package is signed with, hashes the certificate bytes with the
     * SHA digest and logs the Base64 text under the KeyHash: tag. A missing package or digest
     * algorithm only prints a stack trace.
     */
    private void getHashKey() {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT output ends with a line break.
                String key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", key);

            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new rewarded ad for the facebook_ad_id placement, forwards SDK events to
     * cVideoAdListener and starts the first load. The listener field is read when each callback
     * fires, so it can still be set after this call. An exception while building or loading is
     * reported as onVideoAdFailed.
     */
    public void initVideoAd() {
        try
        {
            rewardedVideoAd = new RewardedVideoAd(context, context.getString(R.string.facebook_ad_id));
            rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if(cVideoAdListener!=null) {
                        cVideoAdListener.onVideoAdFailed();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if(cVideoAdListener!=null) {
                        cVideoAdListener.onVideoAdLoaded();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onRewardedVideoCompleted() {
                    if(cVideoAdListener!=null) {
                        cVideoAdListener.onVideoAdCompleted();
                    }
                }

                @Override
                public void onRewardedVideoClosed() {
                    if(cVideoAdListener!=null) {
                        cVideoAdListener.onVideoAdClosed();
                    }
                }
            });

            rewardedVideoAd.loadAd();
        }catch (Exception e){e.printStackTrace();
            if(cVideoAdListener!=null) {
                cVideoAdListener.onVideoAdFailed();
            }
        }
    }

    /**
     * Requests a video only when one exists and is not already loaded, so repeated calls don't
     * restart a ready ad. It does nothing before initVideoAd.
     */
    public void loadVideoAd() {
        try {
            if(rewardedVideoAd!=null && !rewardedVideoAd.isAdLoaded()) {
                rewardedVideoAd.loadAd();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Precondition: initVideoAd has run, since rewardedVideoAd is read here directly.
     */
    public boolean isVideoAdLoaded() {
        return rewardedVideoAd.isAdLoaded();
    }

    /**
     * Shows the video only if it is loaded, otherwise reports onVideoAdFailed. Neither branch
     * requests the next ad, so callers use loadVideoAd for that. Before initVideoAd the call
     * throws inside the try and is only printed.
     */
    public void showVideoAd() {
        try {
            if(rewardedVideoAd.isAdLoaded()) {
                rewardedVideoAd.show();
            } else {
                if(cVideoAdListener!=null) {
                    cVideoAdListener.onVideoAdFailed();
                }
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Creates the interstitial for the facebook_full_download_id placement and forwards its events
     * to adListener. It does not load, so loadFullAd must follow.
     */
    public void initFullAd() {
        try {
            interstitialAd = new InterstitialAd(context, context.getString(R.string.facebook_full_download_id));
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if(adListener!=null) {
                        adListener.onAdShown();
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if(adListener!=null) {
                        adListener.onAdClosed();
                    }
                    // After a dismissal the next interstitial is requested 10000 ms (10 s) later.
                    // new Handler() binds to the looper of the thread delivering this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFullAd();
                        }
                    },10000);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if(adListener!=null) {
                        adListener.onAdFailed();
                    }
                    // A failure waits 45000 ms, longer than after a dismissal. Each further error
                    // schedules another retry, so a placement that keeps failing is retried every
                    // 45 s.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFullAd();
                        }
                    },45000);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if(adListener!=null) {
                        adListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns false before initFullAd instead of throwing.
     */
    public boolean isFullAdLoaded() {
        if(interstitialAd!=null) {
            return interstitialAd.isAdLoaded();
        } else {
            return false;
        }
    }

    /**
     * Does nothing before initFullAd or while an ad is already loaded, so the delayed reloads
     * never replace a ready ad.
     */
    public void loadFullAd() {
        try
        {
            if(interstitialAd!=null && !interstitialAd.isAdLoaded()) {
                interstitialAd.loadAd();
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Shows a loaded interstitial. Under the AD_PREF 2 fallback, onAdFailed is never sent, even
     * when the AdMob helper is null. For any other value the listener gets onAdFailed. No branch
     * requests a new ad.
     */
    public void showFullAd() {
        try
        {
            if(interstitialAd!=null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                // ad preference 2 falls back to AdMob
                if(MyPrefrance.Instance().getIntPref("AD_PREF")==2) {
                    if(ApplicationClass.getInstance().admobUtils!=null) {
                        ApplicationClass.getInstance().admobUtils.showFullAd();
                    }
                } else {
                    if(adListener!=null) {
                        adListener.onAdFailed();
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadBannerAd(RelativeLayout bannerContainer) {
        try {
            // Once a banner has loaded, later calls move the same AdView into the new container
            // instead of requesting a new one; before that, every call creates and loads a fresh
            // AdView.
            if(isBannerLoaded) {
                if(bannerContainer!=null){
                    // A View can have only one parent, and addView on a view that still has one
                    // throws IllegalStateException, so the banner is detached from its old
                    // container first.
                    if(adView.getParent()!=null) ((ViewGroup) adView.getParent()).removeView(adView);
                    bannerContainer.addView(adView);
                }
            } else {

                // Uses the SDK's 50-height banner size for the facebook_banner_id placement.
                adView = new AdView(context, context.getString(R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_50);
                // Captured as a final local so the callback refers to this AdView even if a later
                // call reassigns the adView field.
                final AdView bannerView = adView;
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed load leaves the flag false, so the next loadBannerAd builds
                        // another AdView.
                        isBannerLoaded = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The flag is set before the view is added, so a call arriving after this
                        // point takes the reuse branch above. Each load adds the view it loaded.
                        isBannerLoaded = true;
                        if(bannerContainer!=null) {
                            bannerContainer.addView(bannerView);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adView.loadAd();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * This destroys every AdView that is a direct child of the container, so the next loadBannerAd
     * requests a fresh one; the views stay in the container.
     */
    public void onDestroyBannerAd(RelativeLayout bannerContainer) {
        try {
            for(int i=0;i<bannerContainer.getChildCount();i++) {
                if(bannerContainer.getChildAt(i) instanceof  AdView) {
                    AdView bannerView = (AdView) bannerContainer.getChildAt(i);
                    bannerView.destroy();
                    isBannerLoaded = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the current adView at a new container. Its listener is replaced, so a load still in
     * flight adds the banner here, and an already loaded banner is detached from its old parent
     * and added now. No request is made, so before loadBannerAd has created adView the call throws
     * inside the try and only prints.
     */
    public void setBannerView(RelativeLayout bannerContainer) {
        try {
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    isBannerLoaded = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    isBannerLoaded = true;
                    if(bannerContainer!=null) {
                        bannerContainer.addView(adView);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            if(isBannerLoaded) {
                if(bannerContainer!=null){
                    if(adView.getParent()!=null) ((ViewGroup) adView.getParent()).removeView(adView);
                    bannerContainer.addView(adView);
                }
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Each call creates and loads a new NativeAd for the facebook_home_grid_native_ad placement,
     * caching all its media. On success it renders through showNativeAd. On error it acts only
     * when AD_PREF is 2, handing the same containers and style to the AdMob helper.
     */
    public void loadNativeAd(final CardView mainContainer, final RelativeLayout nativeAdContainer, final int nativeAdStyle) {
        try {
            String placementId = context.getString(R.string.facebook_home_grid_native_ad);
            final NativeAd nativeAd = new NativeAd(context, placementId);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if(MyPrefrance.Instance().getIntPref("AD_PREF")==2) {
                        if(ApplicationClass.getInstance().admobUtils!=null) {
                            ApplicationClass.getInstance().admobUtils.showNativeAd(mainContainer, nativeAdContainer, nativeAdStyle);
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Without a container there is nowhere to render, so the loaded ad is left
                    // unused.
                    if (nativeAdContainer != null) {
                        nativeAd.downloadMedia();
                        showNativeAd(nativeAd, mainContainer, nativeAdContainer, nativeAdStyle);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a layout by style, fills it from nativeAd, registers clicks and adds it to
     * nativeAdContainer. A container that already has a child is left alone, so one container
     * shows at most one native ad. Style 1 uses layout_native_ad_full, 2 and 3 use
     * native_ad_layout_4, and any other value uses native_ad_layout_3.
     */
    public void showNativeAd(NativeAd nativeAd, final CardView mainContainer, final RelativeLayout nativeAdContainer, final int nativeAdStyle) {
        try {
            View adView;
            if (nativeAdContainer.getChildCount() > 0) {
                return;
            } else if (MyPrefrance.Instance().getIntPref("AD_PREF") == 2 && nativeAd != null && !nativeAd.isAdLoaded()) {
                if (ApplicationClass.getInstance().admobUtils != null) {
                    ApplicationClass.getInstance().admobUtils.showNativeAd(mainContainer, nativeAdContainer, nativeAdStyle);
                }
                return;
            } else {
                if(nativeAdStyle==1) {
                    adView = LayoutInflater.from(context).inflate(R.layout.layout_native_ad_full, null);
                }else if(nativeAdStyle==2) {
                    adView = LayoutInflater.from(context).inflate(R.layout.native_ad_layout_4, null);
                } else if(nativeAdStyle==3) {
                    adView = LayoutInflater.from(context).inflate(R.layout.native_ad_layout_4, null);
                } else {
                    adView = LayoutInflater.from(context).inflate(R.layout.native_ad_layout_3, null);
                }
                // Each inflated layout must contain every id looked up below. A missing one yields
                // a null view, and the resulting exception is caught, leaving the container empty.
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                if (nativeAd.hasCallToAction()) {
                    ((Button) adView.findViewById(R.id.native_ad_call_to_action)).setVisibility(View.VISIBLE);
                } else {
                    ((Button) adView.findViewById(R.id.native_ad_call_to_action)).setVisibility(View.INVISIBLE);
                }
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, (NativeAdLayout) adView.findViewById(R.id.layout_ad_native));
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                adChoicesContainer.addView(adOptionsView);

                // Only the icon, title and call-to-action button take clicks.
                // registerViewForInteraction also gets the whole layoutFbNativeContainer and the
                // media and icon views the SDK fills.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add((AdIconView) adView.findViewById(R.id.native_ad_icon));
                clickableViews.add((TextView) adView.findViewById(R.id.native_ad_title));
                clickableViews.add((Button) adView.findViewById(R.id.native_ad_call_to_action));
                nativeAd.registerViewForInteraction(adView.findViewById(R.id.layoutFbNativeContainer), (MediaView) adView.findViewById(R.id.native_ad_media), (AdIconView) adView.findViewById(R.id.native_ad_icon), clickableViews);

                if (mainContainer != null) {
                    // INVISIBLE hides mainContainer while keeping its size in the parent layout.
                    mainContainer.setVisibility(View.INVISIBLE);
                }
                // Applies only when the media view sits in a LinearLayout. Every style gets the
                // full screen width, and style 3 also gets 30% of the screen height: a screen
                // height of 2000 gives (int)(0.30 * 2000) = 600.
                if ((adView.findViewById(R.id.native_ad_media).getLayoutParams()) instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams mediaLayoutParams = (LinearLayout.LayoutParams) adView.findViewById(R.id.native_ad_media).getLayoutParams();
                    mediaLayoutParams.width = Utils.getScreenWidth();
                    if (nativeAdStyle == 3) {
                        mediaLayoutParams.height = (int) (0.30 * Utils.getScreenHeight());
                    }
                    adView.findViewById(R.id.native_ad_media).setLayoutParams(mediaLayoutParams);
                }
                adView.findViewById(R.id.cardView_native).setVisibility(View.VISIBLE);
                adView.findViewById(R.id.layoutFbNativeContainer).setVisibility(View.VISIBLE);
                View nativeViewForPost = adView;
                // post queues the insertion on the container's message queue, so the view is added
                // after the current callback returns.
                nativeAdContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        nativeAdContainer.addView(nativeViewForPost);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives rewarded-video events. onVideoAdFailed comes from a load error, an exception in
     * initVideoAd, or showVideoAd without a loaded ad. onVideoAdLoaded, onVideoAdCompleted and
     * onVideoAdClosed mirror the matching SDK callbacks.
     */
    public interface CVideoAdListener
    {
        void onVideoAdFailed();
        void onVideoAdLoaded();
        void onVideoAdClosed();
        void onVideoAdCompleted();
        void onVideoAdShown();
    }

    /**
     * Receives interstitial events from initFullAd's listener. showFullAd also sends onAdFailed
     * when no ad is ready and AD_PREF is not 2.
     */
    public interface CAdListener
    {
        void onAdFailed();
        void onAdLoaded();
        void onAdClosed();
        void onAdShown();
    }
}
