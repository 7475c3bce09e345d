/*
 * Sets up process-wide services once when the app process starts: a download manager, the video
 * player backend, stored preferences, an analytics tracker whose code comes from a remote call, a
 * one-time install registration and two ad SDKs. The constructor records the single instance, so
 * the static getters and the lazily built media cache work as soon as Android has created the
 * application object. In onCreate, preferences are initialised before they are read, and analytics
 * is obtained before the report-list callback can build a tracker from it.
 */
package com.galvevel;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;

import cn.jzvd.JZVideoPlayer;

import com.quanofen.AdmobUtils;
import com.quanofen.FacebookAdUtils;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.talnoRo.GetReportList;
import com.onesignal.OneSignal;
import com.cyrozo.NewServiceHelper;
import com.cyrozo.ServiceHelper;
import com.tonyodev.fetch2.DefaultFetchNotificationManager;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;
import com.utils.AndroidDeviceIdentifier;
import com.utils.Const;
import com.utils.JZExoPlayer;
import com.utils.MyPrefrance;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationClass extends Application {

    /**
     * String.hashCode is fixed for a given string, so this group id is the same on every launch
     * and onCreate can resume downloads queued under it in earlier runs.
     */
    public static final int GROUP_ID = "listGroup".hashCode();
    /**
     * Set by the constructor; stays null until Android creates the application, so the static
     * getters return null before that.
     */
    private static ApplicationClass _instance = null;
    public static final String TAG = ApplicationClass.class.getSimpleName();
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    /**
     * Shared by all callers of getSimpleCache and created at most once per process.
     */
    private static SimpleCache simpleCache;
    public Fetch fetch;
    public FetchListener fetchListener;
    public FetchConfiguration fetchConfiguration;
    public FacebookAdUtils facebookAdUtils;
    public AdmobUtils admobUtils;

    public ApplicationClass() {
        _instance = this;
    }

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Context getContext() {
        return _instance;
    }

    public static synchronized ApplicationClass getInstance() {
        return _instance;
    }

    /**
     * Builds a parallel-mode downloader on a default OkHttp client; onCreate builds its own
     * downloader instead of calling this.
     */
    private OkHttpDownloader getOkHttpDownloader() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        return new OkHttpDownloader(okHttpClient, Downloader.FileDownloaderType.PARALLEL);
    }

    /**
     * maxSize only counts on the first call, which builds the cache under the app cache dir in
     * "media"; later calls return that cache whatever size they pass, e.g. a first call with 100
     * MB then one with 50 MB still gives the 100 MB evictor. Needs _instance to be set.
     */
    public static SimpleCache getSimpleCache(long maxSize) {
        if (simpleCache == null) {
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxSize);
            simpleCache = new SimpleCache(new File(_instance.getCacheDir(), "media"), evictor);
        }
        return simpleCache;
    }

    /**
     * Initialises the ad SDK with the app id resource, then preloads one native ad; any exception
     * is printed so app startup goes on.
     */
    private void setupAdMob() {
        try {
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            admobUtils = new AdmobUtils(this);
            admobUtils.loadNativeAd(null, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors from SDK setup or from preloading the native ad are printed, not rethrown, so a
     * failing ad SDK does not stop startup.
     */
    private void setupFacebookAd() {
        try {
            AudienceNetworkAds.initialize(this);
            AdSettings.setMultiprocessSupportMode(AdSettings.MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_AUTO);
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
            try {
                facebookAdUtils = new FacebookAdUtils(this);
                facebookAdUtils.loadNativeAd(null, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Tracker tracker() {
        return tracker;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        OneSignal.startInit(this).unsubscribeWhenNotificationsAreDisabled(true).init();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // Allows at most 2 concurrent downloads and up to 3 automatic retries, retries when the
        // network returns, reports progress every 50 ms, checks for active downloads every 30000
        // ms, and creates files only when a download starts rather than when it is enqueued.
        fetchConfiguration = new FetchConfiguration.Builder(this)

                .enableAutoStart(true)

                .createDownloadFileOnEnqueue(false)
                .enableRetryOnNetworkGain(true)
                .setDownloadConcurrentLimit(2)
                .setAutoRetryMaxAttempts(3)
                .setHasActiveDownloadsCheckInterval(30000)
                .setProgressReportingInterval(50)
                .setHttpDownloader(new OkHttpDownloader(Downloader.FileDownloaderType.PARALLEL))
                .setNamespace("ApplicationClass")
                .setNotificationManager(new DefaultFetchNotificationManager(this))
                .setGlobalNetworkType(NetworkType.ALL)
                .build();
        // Registering the default configuration first lets later Fetch.Impl lookups without an
        // explicit configuration share this namespace and its download queue.
        Fetch.Impl.setDefaultInstanceConfiguration(fetchConfiguration);
        fetch = Fetch.Impl.getInstance(fetchConfiguration);

        // Restarts downloads of GROUP_ID left paused or queued by earlier runs; a failure is
        // printed and startup goes on.
        try {
            fetch.resumeGroup(GROUP_ID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        JZVideoPlayer.setMediaInterface(new JZExoPlayer());

        // Must run before any preference read or write below.
        MyPrefrance.Instance().initPref();
        analytics = GoogleAnalytics.getInstance(this);
        // Counts launches up to a cap of 5: a stored 4 becomes 5, and from then on the value is no
        // longer changed.
        if (MyPrefrance.Instance().getIntPref("rate_notification_count") < 5) {
            MyPrefrance.Instance().putPref("rate_notification_count", MyPrefrance.Instance().getIntPref("rate_notification_count") + 1);
            MyPrefrance.Instance().savePref();
        }
        MyPrefrance.Instance().getFullScreenLangList();
        MyPrefrance.Instance().getLandscapeLangList();

        // Overwritten on every launch, so any value stored during an earlier run does not carry
        // over.
        MyPrefrance.Instance().putPref("home_api_calling", Const.HOME_NEW_TO_OLD_API);
        MyPrefrance.Instance().savePref();

        // The tracker is built only when the callback gets a code that is non-null and does not
        // contain "null"; until then, and after a failure, tracker() returns null.
        GetReportList.Instance().getReportList(new GetReportList.ApiDelegate() {
            @Override
            public void OnSuccsess(String tracking_code) {
                if (tracking_code != null && !tracking_code.contains("null")) {
                    tracker = analytics.newTracker(tracking_code);
                    tracker.enableExceptionReporting(true);
                    tracker.enableAdvertisingIdCollection(true);
                    tracker.enableAutoActivityTracking(true);
                }
            }

            @Override
            public void OnFailure(String msg) {

            }
        });



        // Only with write permission granted: deletes the "tenp" file inside the app-named folder
        // on external storage if both exist; without permission, nothing is touched.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File dir = new File(Environment.getExternalStorageDirectory()
                    + "/" + getResources().getString(R.string.app_name)
                    + "/");
            if (dir.exists()) {
                File temp = new File(dir + "/tenp");
                if (temp.exists()) {
                    temp.delete();
                }
            }
        }

        // Registers the install only while IS_INSTALL is false; a failed call or unread body
        // leaves the flag unset, so the request is sent again on the next launch.
        if (!MyPrefrance.Instance().getBooleanPref(MyPrefrance.Instance().IS_INSTALL)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", ServiceHelper.show());
            params.put("unique_token", AndroidDeviceIdentifier.getUniqueDeviceIdentifier(ApplicationClass.getContext()));
            params.put("version", "2.2.5");
            Call<ResponseBody> installCall = NewServiceHelper.Instance().getRetro().create(NewServiceHelper.CommanApiService.class).installAppApi(params);
            installCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String responseStr = "";
                        try {
                            // If the body is absent, the exception lands in the outer catch and
                            // IS_INSTALL stays false.
                            responseStr = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (responseStr != null) {
                            MyPrefrance.Instance().putPref(MyPrefrance.Instance().IS_INSTALL, true);
                            MyPrefrance.Instance().savePref();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }

        // Ad SDKs are set up last, after downloads, preferences and analytics, so their errors
        // cannot cut short earlier startup steps.
        setupFacebookAd();
        setupAdMob();
    }

}
