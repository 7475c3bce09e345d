// Stand-in for the unserved Fetch download library: the settings a Fetch instance runs with.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;

public class FetchConfiguration {
    String namespace = "LibGlobalFetchLib";
    int concurrentLimit = 1;
    long progressInterval = 2000;
    boolean autoStart = true;
    boolean createFileOnEnqueue = true;
    int autoRetryMaxAttempts;
    Downloader downloader;
    FetchNotificationManager notificationManager;

    private FetchConfiguration() {
    }

    public static class Builder {
        private final FetchConfiguration config = new FetchConfiguration();

        public Builder(Context context) {
        }

        /** Without auto start an enqueued download waits queued until its group is resumed. */
        public Builder enableAutoStart(boolean enabled) {
            config.autoStart = enabled;
            return this;
        }

        public Builder createDownloadFileOnEnqueue(boolean create) {
            config.createFileOnEnqueue = create;
            return this;
        }

        /** Accepted for the caller; this stand-in does not watch the network, it retries at once. */
        public Builder enableRetryOnNetworkGain(boolean enabled) {
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            config.concurrentLimit = Math.max(1, limit);
            return this;
        }

        /** How often a broken transfer is tried again before the download fails. */
        public Builder setAutoRetryMaxAttempts(int attempts) {
            config.autoRetryMaxAttempts = Math.max(0, attempts);
            return this;
        }

        /** Accepted for the caller; this stand-in keeps no background check running. */
        public Builder setHasActiveDownloadsCheckInterval(long intervalMillis) {
            return this;
        }

        /** The shortest time between two onProgress reports of one download. */
        public Builder setProgressReportingInterval(long intervalMillis) {
            config.progressInterval = Math.max(0, intervalMillis);
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            config.downloader = downloader;
            return this;
        }

        /** Fetch.Impl shares one instance per namespace. */
        public Builder setNamespace(String namespace) {
            config.namespace = namespace;
            return this;
        }

        public Builder setNotificationManager(FetchNotificationManager manager) {
            config.notificationManager = manager;
            return this;
        }

        /** Accepted for the caller; this stand-in downloads on any network. */
        public Builder setGlobalNetworkType(NetworkType type) {
            return this;
        }

        public FetchConfiguration build() {
            return config;
        }
    }
}
