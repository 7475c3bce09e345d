/*
 * Cleans up when the app's task is swiped away. It asks the shared Fetch instance for the
 * downloads in ApplicationClass.GROUP_ID, then pauses, cancels, deletes and removes each
 * unfinished one and deletes its partial file. Afterwards it closes Fetch and stops itself.
 */
package com.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvevel.ApplicationClass;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;
import com.utils.FileUtils;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BackgroundService extends Service {

    private static final int GROUP_ID = "listGroup".hashCode();


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works as a started service.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Skips the query once Fetch is closed; the callback below closes it, so a second removal
        // does nothing.
        if (!ApplicationClass.getInstance().fetch.isClosed()) {
            // The list arrives asynchronously, after onTaskRemoved has returned.
            ApplicationClass.getInstance().fetch.getDownloadsInGroup(ApplicationClass.GROUP_ID, new Func<List<Download>>() {
                @Override
                public void call(@NotNull List<Download> downloads) {
                    try {
                        try {
                            for (int i = 0; i < downloads.size(); i++) {
                                // Completed downloads are kept; every other status counts as
                                // unfinished and is discarded.
                                if (downloads.get(i).getStatus() != Status.COMPLETED) {
                                    int id = downloads.get(i).getId();
                                    String filePath = downloads.get(i).getFile();
                                    ApplicationClass.getInstance().fetch.pause(id);
                                    ApplicationClass.getInstance().fetch.cancel(id);
                                    ApplicationClass.getInstance().fetch.delete(id);
                                    ApplicationClass.getInstance().fetch.remove(id);
                                    File file = new File(filePath);
                                    if (file.exists())
                                        file.delete();
                                    FileUtils.scanFile(BackgroundService.this, file);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        ApplicationClass.getInstance().fetch.close();
                        BackgroundService.this.stopSelf();
                    }
                }
            });
        }
        super.onTaskRemoved(rootIntent);
    }
}
