// Stand-in for the unserved Fetch download library: one system notification per download showing its progress.
package com.tonyodev.fetch2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DefaultFetchNotificationManager implements FetchNotificationManager {
    private static final String CHANNEL_ID = "fetch_downloads";
    private final Context context;
    private final NotificationManager manager;
    private final Map<Integer, String> shown = new HashMap<>(); // last status and percent per id

    public DefaultFetchNotificationManager(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void postDownloadUpdate(Download download) {
        Status status = download.getStatus();
        int progress = download.getProgress();
        if ((status + " " + progress).equals(shown.put(download.getId(), status + " " + progress))) {
            return;
        }
        if (status == Status.CANCELLED || status == Status.REMOVED || status == Status.DELETED) {
            shown.remove(download.getId());
            manager.cancel(download.getId());
            return;
        }
        boolean active = status == Status.ADDED || status == Status.QUEUED || status == Status.DOWNLOADING;
        manager.notify(download.getId(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(active ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(new File(download.getFile()).getName())
                .setContentText(status.name())
                .setProgress(active ? 100 : 0, Math.max(progress, 0), active && progress < 0)
                .setOngoing(active)
                .setOnlyAlertOnce(true)
                .build());
    }
}
