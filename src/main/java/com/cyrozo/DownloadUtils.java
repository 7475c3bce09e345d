/*
 * Downloads a video file through a process-wide singleton, showing notifications and reporting to
 * a registered listener. downloadFile starts a streamed Retrofit call, and on success a
 * DownloadTask takes the body: onPreExecute picks the target file, doInBackground writes it
 * through saveToDisk, and onPostExecute reports the result. saveToDisk sends throttled progress
 * through updateDownloadProgress, which feeds both the listener and the progress notification. The
 * current video, orientation, call, task and the isDownloading and isCancelled flags are fields
 * shared by these steps, and cancelDownloadTask sets isCancelled, which the write loop polls.
 * setDownloadUpdateListener must be called before a download starts, because the callbacks are
 * invoked on the listener directly.
 */
package com.cyrozo;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.galvevel.R;
import com.galvevel.SplashScreenActivity;
import com.galvevel.commonDialog;
import com.model.VideosModel;
import com.utils.FileUtils;
import com.utils.MyPrefrance;
import com.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadUtils {
    /**
     * Set true from downloadFile through the write and false when the task ends, fails or is
     * cancelled; it is written from both the main thread and the background thread.
     */
    public boolean isDownloading;
    /**
     * Volatile because cancelDownloadTask sets it on the caller's thread while saveToDisk reads it
     * on the AsyncTask background thread after each chunk.
     */
    public volatile boolean isCancelled;
    /**
     * Video from the latest downloadFile call; cancelDownloadTask uses its path to locate the
     * partial file to delete.
     */
    VideosModel videosModel = new VideosModel();
    public static DownloadUtils instance;
    private Call<ResponseBody> call;
    /**
     * Passed to FileUtils.getVideoDir to choose the folder, and stored so that a cancel resolves
     * the same file the task writes.
     */
    private int orientationType = 0;
    /**
     * Obtained on first need and then reused by every notification method.
     */
    private NotificationManager notificationManager = null;
    /**
     * Replaced by a fresh builder on every getNotificationBuilder call.
     */
    private NotificationCompat.Builder mBuilder = null;
    private DownloadTask downloadTask;
    private DownloadUpdateListener downloadUpdateListener = null;

    /**
     * Channel id registered by createChannel and used for every builder here.
     */
    private String NOTIFICATION_CHANNEL_ID = "video_status_id";
    private String NOTIFICATION_CHANNEL_ID_1 = "video_status_id_1";
    private String NOTIFICATION_CHANNEL_NAME = "video_status";

    public DownloadUtils() {
        isDownloading = false;
        isCancelled = false;
    }

    /**
     * Low importance with lights and vibration off keeps frequent progress updates quiet;
     * registering the same id again does not create a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createChannel() {
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
        );
        channel.enableLights(false);
        channel.enableVibration(false);
        return channel;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; the one instance
     * then keeps its state across activities.
     */
    public static synchronized DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    /**
     * On API 26 and up, registers the channel right after first fetching the manager, since
     * notifications there must name an existing channel.
     */
    private void getNotificationManager(Activity activity) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(createChannel());
        }
    }

    /**
     * Uses the drawable icon on API 23 and up and the launcher icon below that.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M);
        return useWhiteIcon ? R.drawable.ic_video_save : R.mipmap.ic_launcher;
    }

    /**
     * Each call makes a new builder, stores it in mBuilder and sets a tap action that opens
     * SplashScreenActivity; FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending
     * intent.
     */
    private NotificationCompat.Builder getNotificationBuilder(Activity activity) {
        getNotificationManager(activity);
        mBuilder = new NotificationCompat.Builder(activity, NOTIFICATION_CHANNEL_ID);
        mBuilder.setAutoCancel(true).setSmallIcon(getNotificationIcon());
        mBuilder.setColor(ContextCompat.getColor(activity, R.color.colorAccent));

        Intent intent = new Intent(activity, SplashScreenActivity.class);

        //  To Add Action while clicking that notification
        PendingIntent pIntent = PendingIntent.getActivity(activity,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pIntent);

        return mBuilder;
    }

    /**
     * Rebuilds the whole progress notification on each update and posts it under the video's
     * numeric id, so each update replaces one notification instead of adding another; an id that
     * is not an integer makes parseInt throw, and the outer catch absorbs that.
     */
    private void showDownloadingNotification(Activity activity, VideosModel videosModel, DownloadInfo info) {

        try {

            getNotificationManager(activity);
            mBuilder = getNotificationBuilder(activity);

            // The pattern "#" prints the int progress with no decimals, so 42 becomes "42".
            DecimalFormat df = new DecimalFormat("#");

            if (mBuilder == null) {
                return;
            }

            mBuilder.setContentTitle(videosModel.getTitle());
            // Ongoing keeps the user from swiping the notification away while the download runs.
            mBuilder.setOngoing(true);
            mBuilder.setContentText(df.format(info.progress) + "% Downloaded");

            try {
                // A determinate bar with max 100, so progress is read as a percentage from 0 to
                // 100.
                mBuilder.setProgress(100, info.progress, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(activity, SplashScreenActivity.class);
            // The action makes this intent unequal to the builder's default one for PendingIntent
            // matching, so it gets its own pending intent.
            intent.setAction("Test Data");

            PendingIntent pIntent = PendingIntent.getActivity(activity,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pIntent);

            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationManager.createNotificationChannel(createChannel());
                notificationManager.notify(Integer.parseInt(videosModel.getId()), mBuilder.build());
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Cancels the progress notification for this id, then posts a custom-layout notification under
     * the same id with the title and "Download Completed"; it is not ongoing and disappears when
     * tapped.
     */
    private void showDownloadCompletedNotification(Activity activity, VideosModel videosModel) {

        try {
            if (notificationManager != null) {
                notificationManager.cancel(Integer.parseInt(videosModel.getId()));
            }
            if (notificationManager == null) {
                notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationManager.createNotificationChannel(createChannel());
            }
            RemoteViews view = new RemoteViews(activity.getPackageName(), R.layout.layout_notification);

            Intent intent = new Intent(activity, SplashScreenActivity.class);
            intent.setAction("Test Data");
            // Flags 0 reuses an existing matching pending intent unchanged.
            PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent, 0);

            // getNotificationBuilder also overwrites mBuilder and sets its own content intent,
            // which the setContentIntent call below replaces.
            NotificationCompat.Builder builder = getNotificationBuilder(activity);
            builder.setSmallIcon(getNotificationIcon());
            builder.setAutoCancel(true);
            builder.setOngoing(false);
            // The custom view replaces the standard layout, so the text goes onto the view's
            // TextViews; both texts are set before build(), so they are included.
            builder.setContent(view);
            builder.setContentIntent(pIntent);

            try {
                view.setTextViewText(R.id.textView_header, "" + videosModel.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }

            view.setTextViewText(R.id.textView_content, "Download Completed");

            if (notificationManager != null) {
                notificationManager.notify(Integer.parseInt(videosModel.getId()), builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whichever stage is active: a call not yet executed is cancelled, a running task is
     * cancelled, and isCancelled makes saveToDisk stop after its current chunk. It then clears
     * notifications and deletes the partial file of the stored video.
     */
    public void cancelDownloadTask(final Activity activity) {
        try {
            if (call != null && !call.isExecuted()) {
                call.cancel();
            }
            if (downloadTask != null) {
                if (!downloadTask.isCancelled()) {
                    // cancel(true) may interrupt the background thread; saveToDisk also checks
                    // isCancelled on its own.
                    downloadTask.cancel(true);
                }
            }
            isDownloading = false;
            isCancelled = true;

            // Clears every notification of the app, not just this video's, 200 ms later; new
            // Handler() binds to the calling thread's Looper, so the caller needs one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getNotificationManager(activity);
                    notificationManager.cancelAll();
                }
            }, 200);


            String fileName;
            String videoPath = videosModel.getVideoPath();
            // Keeps the text after the last '/', so "a/b/clip.mp4" gives "clip.mp4"; onPreExecute
            // names the saved file by the same rule, so both point at one file.
            fileName = videoPath.substring(videoPath.lastIndexOf('/') + 1);

            File videoFile = new File(FileUtils.getVideoDir(activity, orientationType), fileName);
            if (videoFile.exists()) {
                videoFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a network. Otherwise it stores the video and orientation for cancel,
     * resets both flags and starts the streamed call; the body goes to a new DownloadTask only on
     * success, while onError clears isDownloading and reports onFailed.
     */
    public void downloadFile(final Activity activity, final int orientation, final VideosModel videosModel) {

        try {
            if (Utils.isNetworkAvailable(activity)) {
                this.videosModel = videosModel;
                this.orientationType = orientation;

                isDownloading = true;
                isCancelled = false;
                DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
                    @Override
                    public void update(long current, long total, boolean isCompleted) {

                        int progress = (int) (current * 100 / total);

                        DownloadInfo downloadInfo = new DownloadInfo();
                        downloadInfo.totalFileSize = (double) total;
                        downloadInfo.currentFileSize = (double) current;
                        downloadInfo.progress = progress;
                    }
                };


                RetrofitHelper retrofitHelper = new RetrofitHelper(downloadProgressListener);

                String videoUrl = videosModel.getVideoPath();

                isDownloading = true;
                call = retrofitHelper.api()
                        .downloadFileByUrl(videoUrl);
                // The streamed body is read later by DownloadTask on a background thread, since
                // Android forbids network reads on the main thread.
                retrofitHelper.callApi(call, new RetrofitHelper.ConnectionCallBack() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {

                        try {
                            // Kept in the field so that cancelDownloadTask can cancel it.
                            downloadTask = new DownloadUtils.DownloadTask(activity, orientation, videosModel);
                            downloadTask.execute(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int error_code, String msg) {
                        isDownloading = false;
                        downloadUpdateListener.onFailed(videosModel);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the body in 4096-byte chunks to videoPath and returns true only after end of stream.
     * A cancel closes the streams, deletes the partial file and returns false; any exception
     * closes the body and output and returns false.
     */
    public boolean saveToDisk(Activity activity, ResponseBody body, String videoPath, VideosModel videosModel) {
        FileOutputStream output = null;
        try {
            byte[] fileReader = new byte[4096];
            // Used as the divisor for the percentage, so a zero length throws in the loop and the
            // catch turns that into a false result.
            long fileSize = body.contentLength();
            int progress = 0;

            BufferedInputStream bufferedInputStream = new BufferedInputStream(body.byteStream(), 1024 * 8);
            output = new FileOutputStream(videoPath);
            long total = 0;
            long start = System.currentTimeMillis();
            int count = 1;
            while (true) {
                int read = bufferedInputStream.read(fileReader);

                if (read == -1) {
                    break;
                }

                total += read;
                // Sizes are in MiB, so 5,242,880 bytes gives 5.0; currentFileSize is then rounded
                // to whole MiB, so 1.6 becomes 2.
                double totalFileSize = fileSize / Math.pow(1024, 2);
                double currentFileSize = total / Math.pow(1024, 2);

                long current = Math.round(currentFileSize);

                // Multiplying before dividing keeps integer precision: 1,000 of 4,000 bytes gives
                // 100,000 / 4,000 = 25.
                progress = (int) ((total * 100) / fileSize);
                long currentTime = System.currentTimeMillis() - start;

                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.totalFileSize = totalFileSize;
                downloadInfo.fileSize = (double) fileSize;

                // progress is reported at most once per 50 ms
                if (currentTime > 50 * count) {
                    downloadInfo.currentFileSize = (double) current;
                    downloadInfo.progress = progress;
                    updateDownloadProgress(activity, videosModel, downloadInfo);
                    count++;
                }
                // Checked after a chunk is read but before it is written, so that chunk is dropped
                // along with the deleted file.
                if (isCancelled) {
                    output.flush();
                    output.close();

                    bufferedInputStream.close();

                    isDownloading = false;
                    isCancelled = true;

                    if (new File(videoPath).exists()) {
                        new File(videoPath).delete();
                    }
                    return false;
                }

                output.write(fileReader, 0, read);
            }

            // This final report bypasses the throttle, so the listener and the notification end at
            // 100 percent.
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.totalFileSize = fileSize / Math.pow(1024, 2);
            downloadInfo.fileSize = (double) fileSize;
            downloadInfo.progress  = 100;
            updateDownloadProgress(activity, videosModel, downloadInfo);
            output.flush();
            output.close();
            bufferedInputStream.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            body.close();
            try {
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
            isDownloading = false;
            isCancelled = true;
            return false;
        }
    }

    /**
     * Inner, non-static class, so it reads and writes the outer instance's flags, notification
     * manager and listener. onPreExecute and onPostExecute run on the main thread around the
     * background write.
     */
    public class DownloadTask extends AsyncTask<ResponseBody, Void, Boolean> {
        private Activity activity;
        String videoPath = "";
        /**
         * Set in onPreExecute, which runs before doInBackground, so it is non-null by the time the
         * write uses it.
         */
        File videoFile = null;
        private VideosModel dataBean;
        private int orientationType;

        public DownloadTask(Activity activity, int orientationType, VideosModel dataBean) {
            this.activity = activity;
            this.dataBean = dataBean;
            this.orientationType = orientationType;
        }

        @Override
        protected Boolean doInBackground(ResponseBody... urls) {
            isDownloading = true;
            // A cancel that arrives before the background step starts skips the write entirely
            // and closes the response.
            if (!isCancelled) {
                return saveToDisk(activity, urls[0], videoFile.getAbsolutePath(), dataBean);
            } else {
                urls[0].close();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isDownloading = true;
            downloadUpdateListener.onStart(dataBean);
            videoPath = dataBean.getVideoPath();
            // Same last-segment rule as cancelDownloadTask, so a cancel deletes this same file.
            String fileName = videoPath.substring(videoPath.lastIndexOf('/') + 1);

            videoFile = new File(FileUtils.getVideoDir(activity, orientationType), fileName);

            if (videoFile.exists()) {
                videoFile.delete();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            isDownloading = false;
            // The completed notification is shown only for a saved file; a failure just clears
            // the progress notification below.
            if (result) {
                showDownloadCompletedNotification(activity, dataBean);
            }
            try {
                if (result) {

                    FileUtils.scanFile(activity, videoFile);


                    // Counts finished downloads in rate_download_count unless share_is_never is
                    // set; savePref persists the new count.
                    if (!MyPrefrance.Instance().getBooleanPref("share_is_never")) {
                        MyPrefrance.Instance().putPref("rate_download_count", MyPrefrance.Instance().getIntPref("rate_download_count") + 1);
                        MyPrefrance.Instance().savePref();
                    }

                    downloadUpdateListener.onSuccess(dataBean);
                    if (activity != null) {
                        commonDialog dialog = new commonDialog(activity);
                        dialog.checkDialogs();
                        // Sent through LocalBroadcastManager, so only receivers inside this app
                        // that registered this exact action get it.
                        Intent local = new Intent("brodcast_refrash_saved_list");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(local);
                    }

                } else {
                    // Clears this video's progress notification by the same numeric id used to
                    // post it.
                    if (notificationManager != null) notificationManager.cancel(Integer.parseInt(dataBean.getId()));
                    downloadUpdateListener.onFailed(dataBean);
                }

            } catch (Exception e) {
                e.printStackTrace();
                downloadUpdateListener.onFailed(dataBean);
            }
        }
    }

    /**
     * When called from saveToDisk this runs on the background thread, so onProgress is invoked off
     * the main thread; any exception is absorbed so that progress reporting never stops the write.
     */
    public void updateDownloadProgress(Activity activity, VideosModel videosModel, DownloadInfo info) {
        try {
            downloadUpdateListener.onProgress(videosModel, info);
            showDownloadingNotification(activity, videosModel, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; because the instance is shared, the last caller receives
     * every callback.
     */
    public void setDownloadUpdateListener(DownloadUpdateListener downloadUpdateListener) {
        this.downloadUpdateListener = downloadUpdateListener;
    }

    /**
     * onStart comes from onPreExecute on the main thread, onProgress from the background write and
     * onSuccess or onFailed from onPostExecute; a failed request calls onFailed without any
     * onStart.
     */
    public interface DownloadUpdateListener {

        public void onStart(VideosModel dataBean);

        public void onSuccess(VideosModel dataBean);

        public void onFailed(VideosModel dataBean);

        public void onProgress(VideosModel dataBean, DownloadInfo info);
    }

}
