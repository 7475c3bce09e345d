/*
 * Shows one video in a player, downloads it through the Fetch instance held by ApplicationClass,
 * and shares the saved file to Facebook, Instagram, WhatsApp or a general share sheet. onCreate
 * takes either a video id, which GetVideoList resolves into a VideosModel before setData runs, or
 * a ready VideosModel that setData uses at once. checkForDownload enqueues the file with a
 * "videoId" extra, and fetchListener matches Fetch events back to the shown video by that extra to
 * drive the progress ring, the cancel button and the share icon. fetchListener is registered in
 * onResume and removed in onPause. checkForDownload and checkVIdeoIsExists build the saved file
 * name the same way, so they must change together. The share buttons fan out upward with
 * animations, and isShareOption and viewDisable record whether they are open.
 */
package com.galvevel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.model.VideosModel;
import com.talnoRo.GetVideoList;
import com.talnoRo.VideoDataApi;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Extras;
import com.tonyodev.fetch2core.Func;
import com.utils.ActionListener;
import com.utils.Const;
import com.utils.FileUtils;
import com.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageVideoActivity extends BaseActivity implements ActionListener {
    private Toolbar toolbar;

    /**
     * Set only from the "extra_video_id" intent extra; when it is non-empty the model is loaded
     * from the server instead of being taken from the intent.
     */
    private String videoId;

    private JZVideoPlayerStandard videoPlayer;
    private CircleProgressbar cricleProgress;
    private View viewDisablePager;
    private ImageView imgShare,imgCancelDownload;
    private ConstraintLayout clMain;
    private AVLoadingIndicatorView progressGetVideo;
    private TextView txtTitle;
    /**
     * The video being shown. setData, the share buttons, the download code and fetchListener all
     * read it, so it must be set before setData runs; fetchListener returns early while it is
     * still null.
     */
    private VideosModel videosModel = null;

    private ImageView imgFbOption,imgInstaOption, imgWaOption, imgShareOption;
    private View viewDisable;

    /**
     * Upward offset of the first share button, set once in onCreate as -(40 + DpToPx(40)); each
     * further button moves by a larger multiple of it.
     */
    private int shareSubHeight = 0;
    /**
     * True while the share buttons are fanned out; openShareDialog reads it to choose between
     * showing and hiding them.
     */
    private boolean isShareOption = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_video);
        init();

        // An id extra wins over a model extra, because the model is read only when no
        // "extra_video_id" key is present.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("extra_video_id")) {
                videoId = extras.getString("extra_video_id", null);
            } else if (extras.containsKey("extra_video_model")) {
                videosModel = (VideosModel) extras.get("extra_video_model");
            }
        }
        // An empty id counts as absent, so it falls through to the model branch.
        if (videoId != null && videoId.length() > 0) {
            getVideoDetail();
        } else if (videosModel != null) {
            progressGetVideo.setVisibility(View.GONE);
            clMain.setVisibility(View.VISIBLE);
            setData();
        } else {
            Utils.Instance().showToast(this, "Something went wrong! Try again.");
            return;
        }

        // Example: if DpToPx(40, this) returns 80, shareSubHeight is -120, and showShareOption
        // then moves the buttons to -120, -240, -360 and -480.
        shareSubHeight = (int) -((40f + Utils.Instance().DpToPx(40, this)));

        // The ring is sized to DpToPx(50) plus 15 pixels in both directions; if DpToPx returns
        // 100, that is 115 by 115.
        cricleProgress.getLayoutParams().height = (int) (Utils.Instance().DpToPx(50, this) + 15);
        cricleProgress.getLayoutParams().width = (int) (Utils.Instance().DpToPx(50, this) + 15);
        cricleProgress.requestLayout();
        cricleProgress.setVisibility(View.GONE);



        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download check runs only inside onAllow, after BaseActivity's permission
                // check.
                checkAndRequestPermissions(new PermissonDelegate() {
                    @Override
                    public void onAllow() {
                        // This counts pending downloads (not completed, failed or cancelled) across
                        // the whole group, not just this video. A new download starts only while
                        // fewer than two are pending.
                        ApplicationClass.getInstance().fetch.getDownloadsInGroup(ApplicationClass.GROUP_ID, new Func<List<Download>>() {
                            @Override
                            public void call(@NotNull List<Download> downloads) {
                                int pendingCount=0;
                                for (int i=0; i<downloads.size();i++){
                                    if (downloads.get(i).getStatus() != Status.COMPLETED && downloads.get(i).getStatus() != Status.FAILED && downloads.get(i).getStatus() != Status.CANCELLED){
                                        pendingCount++;
                                    }
                                }
                                // With one pending download a new one may start; with two or more
                                // the limit message is shown and nothing is enqueued.
                                if (pendingCount < 2) {
                                    checkForDownload();
                                }else{
                                    Toast.makeText(ImageVideoActivity.this, getString(R.string.message_download_limit), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                });
            }
        });

        imgCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress UI is reset first, so it clears even when there is no download
                // handle or the Fetch calls below throw.
                cricleProgress.setVisibility(View.GONE);
                cricleProgress.setProgress(0f);
                imgCancelDownload.setVisibility(View.GONE);
                viewDisablePager.setVisibility(View.GONE);
                try {
                    // videosModel.download is filled by fetchListener's onQueued or onAdded;
                    // before either event there is nothing to cancel and only the UI and toast
                    // change.
                    if (videosModel != null && videosModel.download != null) {
                        // The download is paused, cancelled, deleted and removed by the same id,
                        // in that order.
                        ApplicationClass.getInstance().fetch.pause(videosModel.download.getId());
                        ApplicationClass.getInstance().fetch.cancel(videosModel.download.getId());
                        ApplicationClass.getInstance().fetch.delete(videosModel.download.getId());
                        ApplicationClass.getInstance().fetch.remove(videosModel.download.getId());
                        // A partly written file may still sit on disk, so it is deleted by path,
                        // and the path is then passed to FileUtils.scanFile.
                        File f = new File(videosModel.download.getFile());
                        if (f.exists()) {
                            f.delete();
                        }
                        FileUtils.scanFile(ImageVideoActivity.this, f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.Instance().showToast(ImageVideoActivity.this, "Download canceled");
                try {
                    // Playback was paused when the download was added; this resumes it, and any
                    // error is ignored.
                    JZVideoPlayer.goOnPlayOnResume();
                }catch (Exception e){}

            }
        });

        imgFbOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null launch intent means the Facebook app is not installed, so the user gets a
                // toast instead of a share attempt.
                if (getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null) {
                    Utils.Instance().shareVideo(ImageVideoActivity.this, Const.IS_FULLSCREEN_VIDEOS, videosModel, Const.FROM_SINGLE_VIDEO_ID, Const.SHARE_FB);
                } else {
                    Utils.Instance().showToast(ImageVideoActivity.this, "Please install Facebook");
                }
            }
        });

        imgInstaOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same install check as the Facebook button, with the Instagram package name and
                // share target.
                if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                    Utils.Instance().shareVideo(ImageVideoActivity.this, Const.IS_FULLSCREEN_VIDEOS, videosModel, Const.FROM_SINGLE_VIDEO_ID, Const.SHARE_INSTA);
                } else {
                    Utils.Instance().showToast(ImageVideoActivity.this, "Please install Instagram");
                }
            }
        });

        imgWaOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same install check, with the WhatsApp package name and share target.
                if (getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {
                    Utils.Instance().shareVideo(ImageVideoActivity.this, Const.IS_FULLSCREEN_VIDEOS, videosModel, Const.FROM_SINGLE_VIDEO_ID, Const.SHARE_WA);
                } else {
                    Utils.Instance().showToast(ImageVideoActivity.this, "Please install Whatsapp");
                }
            }
        });

        imgShareOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The general share needs no app, so there is no install check here.
                Utils.Instance().shareVideo(ImageVideoActivity.this, Const.IS_FULLSCREEN_VIDEOS, videosModel, Const.FROM_SINGLE_VIDEO_ID, Const.SHARE_ALL);
            }
        });

        // viewDisable is visible only while the share buttons are out, so tapping it goes through
        // openShareDialog and collapses them.
        viewDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareDialog();
            }
        });

    }

    /**
     * The spinner stays visible until the request returns. On failure the activity finishes; on
     * success the loaded model is stored and setData fills the screen.
     */
    private void getVideoDetail() {
        progressGetVideo.setVisibility(View.VISIBLE);
        GetVideoList.Instance().getVideoDetailById(videoId, new GetVideoList.ApiDelegateForSingleItem<VideosModel>() {
            @Override
            public void OnFailure(String msg) {
                cricleProgress.setVisibility(View.GONE);
                Utils.Instance().showToast(ImageVideoActivity.this, "Something went wrong! Try again.");
                finish();
            }

            @Override
            public void OnSuccsess(VideosModel videosModel) {
                progressGetVideo.setVisibility(View.GONE);
                clMain.setVisibility(View.VISIBLE);
                // The callback parameter has the same name as the field, so the field is set
                // through ImageVideoActivity.this.
                ImageVideoActivity.this.videosModel = videosModel;
                setData();
            }
        });
    }

    /**
     * Must run before anything else in onCreate, because every later step uses these views.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        // Keeps the toolbar drawn above the player, which shares the same space.
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtTitle = findViewById(R.id.txtTitle);
        imgShare = findViewById(R.id.imgShare);
        videoPlayer = findViewById(R.id.videoPlayer);

        cricleProgress = findViewById(R.id.cricleProgress);
        cricleProgress.setProgress(0f);
        cricleProgress.setVisibility(View.GONE);

        viewDisablePager = findViewById(R.id.viewDisablePager);
        imgCancelDownload = findViewById(R.id.imgCancelDownload);
        imgCancelDownload.setVisibility(View.GONE);
        clMain = findViewById(R.id.clMain);
        // The main content stays hidden until a VideosModel is available, through getVideoDetail
        // or the intent.
        clMain.setVisibility(View.GONE);

        progressGetVideo = findViewById(R.id.progressGetVideo);
        progressGetVideo.setVisibility(View.GONE);

        imgFbOption = findViewById(R.id.imgFbOption);
        imgInstaOption = findViewById(R.id.imgInstaOption);
        imgWaOption = findViewById(R.id.imgWaOption);
        imgShareOption = findViewById(R.id.imgShareOption);
        viewDisable = findViewById(R.id.viewDisable);
        viewDisable.setVisibility(View.GONE);
    }

    /**
     * Requires videosModel to be non-null, because it is read at once.
     */
    private void setData() {
        txtTitle.setText(videosModel.getTitle());
        videoPlayer.setUpPlayPause(videosModel.getVideoPath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, videosModel.getTitle());
        // Passes whether this video's identifier equals Const.IS_FULLSCREEN_VIDEOS.
        videoPlayer.setThumbHeight(videosModel.getVideoIdentifyer() == Const.IS_FULLSCREEN_VIDEOS);

        // Prefer the larger thumbnail variant when available
        String thumb = videosModel.getThumb();
        // Every "/50pc/" segment is swapped to "/75pc/", and only when it is present. Other URLs
        // are loaded unchanged.
        if (thumb != null && thumb.length() > 0 && thumb.contains("/50pc/")) {
            thumb = thumb.replace("/50pc/", "/75pc/");
        }

        Glide.with(this)
                .load(thumb)

                .thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())

                .into(videoPlayer.thumbImageView);
        // Position 0 shows the thumbnail UI, and any later position hides it, so the thumbnail
        // covers the player until playback advances.
        videoPlayer.OnUpdateValueDelegate(new JZVideoPlayerStandard.OnUpdateProgress() {
            @Override
            public void onUpdateValue(int currentPosition) {
                if (currentPosition < 1) {
                    videoPlayer.setThumbUiVisiblity(View.VISIBLE);
                } else {
                    videoPlayer.setThumbUiVisiblity(View.INVISIBLE);
                }
            }

            @Override
            public void onComplate() {

            }
        });
        // The toolbar follows the player's bottom controls: it shows when they show and hides when
        // they hide.
        videoPlayer.setOnToggleBottomViewLister(new JZVideoPlayerStandard.ToggelBottomViewTimer() {
            @Override
            public void onTimeChange(boolean visibility) {
                if (visibility) {
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.GONE);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the content is drawn under a transparent status bar, which is
            // why the toolbar gets a top margin below.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The status bar height is passed through pxToDp before setMargins, so the toolbar sits
        // below the status bar.
        int margin=Utils.Instance().getStatusBarHeight(this);
        Utils.Instance().setMargins(this, toolbar, 0, Utils.Instance().pxToDp(margin), 0, 0);

        setShareAndDownloadImage();
    }

    /**
     * The icon shows whether the file is already saved: the downloaded-share icon when it is, the
     * download icon when it is not.
     */
    private void setShareAndDownloadImage() {
        if (checkVIdeoIsExists()) {
            imgShare.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_share_downloaded, null));
        } else {
            imgShare.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_download_fab, null));
        }
    }

    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0L;
    private static final long UNKNOWN_REMAINING_TIME = -1L;
    private static final int GROUP_ID = "listGroup".hashCode();
    /**
     * Every callback that filters does so by comparing the download's "videoId" extra with
     * videosModel's id, so events for other downloads in the group don't change this video's
     * progress UI.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {
        @Override
        public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
            if (videosModel == null) return;
            // Keeping the handle here lets the cancel button act on a queued download before
            // onAdded fires.
            if (videosModel.getId().equals(download.getExtras().getMap().get("videoId"))) videosModel.download = download;
        }

        @Override
        public void onAdded(@NotNull Download download) {
            if (videosModel == null) return;

            String videoId = download.getExtras().getMap().get("videoId");
            if (videoId.equals(videosModel.getId())) {
                videosModel.download = download;
                viewDisablePager.setVisibility(View.GONE);
                imgCancelDownload.setVisibility(View.VISIBLE);
                cricleProgress.setVisibility(View.VISIBLE);
                try {
                    // Playback is paused while this video downloads; onCompleted, onError and the
                    // cancel button each resume it.
                    JZVideoPlayer.goOnPlayOnPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An event for another video hides this screen's progress UI.
                viewDisablePager.setVisibility(View.GONE);
                imgCancelDownload.setVisibility(View.GONE);
                cricleProgress.setVisibility(View.GONE);
            }
        }


        @Override
        public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            if (videosModel == null) return;
            String videoId = download.getExtras().getMap().get("videoId");
            if (videoId.equals(videosModel.getId())) {
                // The download's progress value goes straight to the ring.
                cricleProgress.setProgress(download.getProgress());
                imgCancelDownload.setVisibility(View.VISIBLE);
                cricleProgress.setVisibility(View.VISIBLE);
            } else {
                viewDisablePager.setVisibility(View.GONE);
                imgCancelDownload.setVisibility(View.GONE);
                cricleProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCompleted(@NotNull Download download) {
            if (videosModel == null) return;
            String videoId = download.getExtras().getMap().get("videoId");
            if (videoId.equals(videosModel.getId())) {
                viewDisablePager.setVisibility(View.GONE);
                imgCancelDownload.setVisibility(View.GONE);
                cricleProgress.setVisibility(View.GONE);
                // Once the file is saved the share buttons open at once, and the icon switches to
                // the downloaded state.
                openShareDialog();
                setShareAndDownloadImage();
                try {
                    JZVideoPlayer.goOnPlayOnResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // These steps run for any finished download in the group: toast, media scan of the
            // file, and a local broadcast so saved-video lists can reload.
            Utils.Instance().showToast(ImageVideoActivity.this, "Download completed");
            FileUtils.scanFile(ImageVideoActivity.this, new File(download.getFile()));
            Intent intent = new Intent("brodcast_refrash_saved_list");
            LocalBroadcastManager.getInstance(ImageVideoActivity.this).sendBroadcast(intent);

            // The id reported here is the finished download's own video id.
            VideoDataApi.Instance().videoDataApi(0, videoId, null);
        }

        @Override
        public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            // Runs for any failed download, with no videoId check: it shows the failure toast,
            // resets the ring and cancel button, and resumes playback.
            super.onError(download, error, throwable);
            Utils.Instance().showToast(ImageVideoActivity.this, "Failed to download video");
            viewDisablePager.setVisibility(View.GONE);
            imgCancelDownload.setVisibility(View.GONE);
            cricleProgress.setProgress(0f);
            cricleProgress.setVisibility(View.GONE);
            try {
                JZVideoPlayer.goOnPlayOnResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPaused(@NotNull Download download) {
        }

        @Override
        public void onResumed(@NotNull Download download) {
        }

        @Override
        public void onCancelled(@NotNull Download download) {
        }

        @Override
        public void onRemoved(@NotNull Download download) {
        }

        @Override
        public void onDeleted(@NotNull Download download) {
        }
    };

    /**
     * If the file already exists the share buttons open; otherwise a new download is enqueued, and
     * its progress reaches the UI only through fetchListener.
     */
    private void checkForDownload() {
        if (checkVIdeoIsExists()) {
            openShareDialog();
        } else {
            String vidName = videosModel.getVideoName();
            String fileName;

            // Example: video name "clip.mp4" and title "Sunset" give "clip_VIDEO_Sunset.mp4"; the
            // name "clip" with no extension gives the same result.
            if (vidName.contains(".mp4")) {
                fileName = vidName.replace(".mp4", "") + "_VIDEO_" + videosModel.getTitle() + ".mp4";
            } else {
                fileName = vidName + "_VIDEO_" + videosModel.getTitle() + ".mp4";
            }

            // The directory comes from FileUtils.getVideoDir for this video's type, the folder
            // checkVIdeoIsExists looks in.
            Request request = new Request(videosModel.getVideoPath(), FileUtils.getVideoDir(this, videosModel.getVideoIdentifyer()).getAbsolutePath() + "/" + fileName);
            // The group id lets the share button's pending count and onResume's group query see
            // this download.
            request.setGroupId(ApplicationClass.GROUP_ID);

            Map<String, String> extras = new HashMap<>();
            // fetchListener reads this "videoId" extra to tell whether an event belongs to the
            // shown video.
            extras.put("videoId", videosModel.getId());

            Extras ex = new Extras(extras);
            request.setExtras(ex);

            // Both enqueue callbacks are empty; success and failure reach the screen only through
            // fetchListener.
            ApplicationClass.getInstance().fetch.enqueue(request, new Func<Request>() {
                @Override
                public void call(@NotNull Request request) {

                }
            }, new Func<com.tonyodev.fetch2.Error>() {
                @Override
                public void call(@NotNull com.tonyodev.fetch2.Error error) {

                }
            });

        }
    }

    /**
     * Returns true only if the file named as in checkForDownload exists in the video's folder. The
     * folder is created if missing, and any exception, including a null videosModel, gives false.
     */
    private boolean checkVIdeoIsExists() {
        try {
            File videoFolder = FileUtils.getVideoDir(this, videosModel.getVideoIdentifyer());
            if (!videoFolder.exists()) {
                videoFolder.mkdirs();
            }
            File videoFile;

            String vidName = videosModel.getVideoName();
            String baseName = vidName;

            // replace removes every ".mp4", same as in checkForDownload.
            if (vidName.contains(".mp4")) {
                baseName = vidName.replace(".mp4", "");
            }
            String fileName = baseName + "_VIDEO_" + videosModel.getTitle() + ".mp4";
            videoFile = new File(videoFolder, fileName);

            return videoFile.exists();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // The listener is removed on each pause, so download events that arrive while the
            // screen is in the background do not reach this UI.
            ApplicationClass.getInstance().fetch.removeListener(fetchListener);
            JZVideoPlayer.goOnPlayOnPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getDownloadsInGroup returns the Fetch instance, so addListener can be chained; the list
        // callback is empty.
        ApplicationClass.getInstance().fetch.getDownloadsInGroup(ApplicationClass.GROUP_ID, new Func<List<Download>>() {
            @Override
            public void call(@NotNull List<Download> downloads) {

            }
        }).addListener(fetchListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button goes through onBackPressed, so it also collapses the share buttons
                // or restarts the main screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These ActionListener callbacks are empty.
     */
    @Override
    public void onRemoveDownload(int downloadId) {

    }

    @Override
    public void onResumeDownload(int downloadId) {

    }

    @Override
    public void onPauseDownload(int downloadId) {

    }

    @Override
    public void onRetryDownload(int downloadId) {

    }

    @Override
    public void onBackPressed() {
        // With the share buttons open, back only collapses them and the activity stays.
        if (viewDisable.getVisibility() == View.VISIBLE) {
            hideShareOption(300);
        } else {
            try {
                // All players are released before leaving, so playback doesn't go on after the
                // activity is gone.
                JZVideoPlayer.releaseAllVideos();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When this is the only activity in the task, go back to the main screen instead of closing
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
            // Only the first task returned by getRunningTasks is checked.
            if (taskInfo.get(0).numActivities == 1 && taskInfo.get(0).topActivity.getClassName().equals(ImageVideoActivity.class.getName())) {

                Intent intent = new Intent(this, ScreenSelactionActivity.class);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Toggles the share buttons; the download button, onCompleted and viewDisable all go through
     * here.
     */
    private void openShareDialog() {
        if (isShareOption) {
            hideShareOption(300);
        } else {
            showShareOption();
        }
    }

    private void showShareOption() {
        // Each button moves a larger multiple of shareSubHeight, from one for share to four for
        // Facebook, so they stack upward without overlapping.
        Animator shareObj = getAnimation(300, imgShareOption, "translationY", (float) shareSubHeight);
        Animator waObj = getAnimation(300, imgWaOption, "translationY", (float) shareSubHeight * 2);
        Animator instaObj = getAnimation(300, imgInstaOption, "translationY", (float) shareSubHeight * 3);
        Animator fbObj = getAnimation(300, imgFbOption, "translationY", (float) shareSubHeight * 4);

        AnimatorSet animSet = new AnimatorSet();
        // All four animations start together.
        animSet.play(shareObj).with(fbObj).with(instaObj).with(waObj);
        animSet.start();
        // viewDisable is shown with the buttons so a tap outside them, or back, collapses them.
        viewDisable.setVisibility(View.VISIBLE);
        isShareOption = true;
    }

    /**
     * Moves every button back to translationY 0; the callers pass 300 ms, the same as the opening
     * animation.
     */
    private void hideShareOption(int duration) {
        Animator shareObj = getAnimation(duration, imgShareOption, "translationY", 0f);
        Animator waObj = getAnimation(duration, imgWaOption, "translationY", 0f);
        Animator instaObj = getAnimation(duration, imgInstaOption, "translationY", 0f);
        Animator fbObj = getAnimation(duration, imgFbOption, "translationY", 0f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(shareObj).with(fbObj).with(instaObj).with(waObj);
        animSet.start();
        viewDisable.setVisibility(View.GONE);
        isShareOption = false;
    }

    /**
     * A single target value makes the animator run from the view's current value, so interrupting
     * a show with a hide reverses it smoothly.
     */
    private ObjectAnimator getAnimation(int duration, View view, String propertyName, Float offset) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, propertyName, offset);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }


}
