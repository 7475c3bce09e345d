/*
 * Binds a list of VideosModel rows to a RecyclerView: ADS_INSTALL rows get a native-ad layout, and
 * every other row gets a video player with a share/download button, a progress ring and a cancel
 * button. Tapping the button asks the host FullScreenVideoActivity for permissions, then
 * startDownload either fans out the share options when the video file is already on storage or
 * enqueues a Fetch request. Progress reaches the rows through addDownload and update, which find
 * the row by position or download id, redraw the on-screen holder and store the Download, eta and
 * speed on the model. State is shared through arrVideos (whose download fields are changed here),
 * the recyclerView used to look up holders, and shareSubHeight, which is measured from layout. The
 * saved file name, the video name without ".mp4" plus "_VIDEO_" plus the title plus ".mp4", is
 * built in three methods and must match in all of them.
 */
package com.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.galvevel.ApplicationClass;
import com.galvevel.BaseActivity;
import com.galvevel.FullScreenVideoActivity;
import com.galvevel.ImageVideoActivity;
import com.galvevel.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.model.VideosModel;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Extras;
import com.utils.ActionListener;
import com.utils.Const;
import com.utils.FileUtils;
import com.utils.MyPrefrance;
import com.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Compared with Const.IS_FULLSCREEN_VIDEOS to pick the storage folder in checkVideoIsExists
     * (the root folder or its landscape subfolder) and the player's thumbnail height. It is also
     * passed to shareVideo and FileUtils.getVideoDir.
     */
    private int videoIdentifyer = 0;
    /**
     * When equal to Const.FRAGMENT_SAVED_ID, every row is treated as already downloaded. Rows
     * always show the downloaded-share icon, and startDownload opens the share options without
     * checking storage. The -1 default is always replaced by the constructor and can be changed
     * later through setIdentifyer.
     */
    private int identifyer = -1;
    private static final int GROUP_ID = "listGroup".hashCode();
    @NonNull
    private final ActionListener actionListener;
    /**
     * Negative vertical offset for the share options: the Fb option's measured height plus 40 px,
     * negated. Option n is moved by n times this value. For example, a height of 100 gives -140,
     * which places the options at -140, -280, -420 and -560. It is a single field shared by all
     * holders, so the most recent measurement applies to every row.
     */
    private int shareSubHeight = 0;
    /**
     * Used to read the layout manager's first completely visible position and to find holders by
     * adapter position. Both lookups only make sense on the RecyclerView that shows this adapter.
     */
    private RecyclerView recyclerView;

    ArrayList<VideosModel> arrVideos;
    Context context;

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes made by either
     * side to the list or to its models are seen by both.
     */
    public VideoListAdapter(Context context, ArrayList<VideosModel> arrVideos, int videoIdentifyer, @NonNull ActionListener actionListener, int identifyer, RecyclerView recyclerView) {
        this.arrVideos = arrVideos;
        this.context = context;
        this.videoIdentifyer = videoIdentifyer;
        this.actionListener = actionListener;
        this.identifyer = identifyer;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, which is the model's item type. Every type other
        // than ADS_INSTALL gets a MyViewHolder, but that holder only looks up its child views for
        // ITEM and FEATURE_VIDEO.
        if (viewType == Const.ADS_INSTALL) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_ad_template_full, parent, false);
            return new NativeViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
            return new MyViewHolder(itemView, viewType);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Whenever any holder is attached, this refreshes the row that is first completely
        // visible, which is not necessarily the attached one. It resets that row's button and
        // replays the model's stored download through update, so the progress ring matches the
        // current state. GridLayoutManager is a subclass of LinearLayoutManager, so grids pass
        // this check too.
        super.onViewAttachedToWindow(holder);
        try {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int firstVisiblePos = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstCompletelyVisibleItemPosition();
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(firstVisiblePos);
                if (viewHolder instanceof MyViewHolder) {
                    MyViewHolder visibleHolder = (MyViewHolder) viewHolder;
                    setShareAndDownloadImage(false, visibleHolder, arrVideos.get(firstVisiblePos));
                    // Passes the model's own stored Download, eta and speed. Because the row is
                    // the first completely visible one, update takes its full branch for it.
                    if (arrVideos.get(firstVisiblePos).download != null)
                        update(arrVideos.get(firstVisiblePos).download, arrVideos.get(firstVisiblePos).eta, arrVideos.get(firstVisiblePos).downloadedBytesPerSecond);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        try {

            if (holder instanceof VideoListAdapter.MyViewHolder) {

                // Null entries and ad-type models are skipped even when they land in a
                // MyViewHolder, whose views exist only for ITEM and FEATURE_VIDEO rows.
                if (arrVideos.get(pos) != null && arrVideos.get(pos).getItemType() != Const.ADS_INSTALL) {
                    final VideoListAdapter.MyViewHolder myHolder = (VideoListAdapter.MyViewHolder) holder;
                    String thumbImg = arrVideos.get(pos).getThumb();
                    // Swaps the "/50pc/" path segment of the thumbnail URL for "/75pc/" before
                    // loading. String.replace changes every occurrence, so ".../50pc/a.jpg"
                    // becomes ".../75pc/a.jpg".
                    if (thumbImg != null && thumbImg.length() > 0 && thumbImg.contains("/50pc/"))
                        thumbImg = thumbImg.replace("/50pc/", "/75pc/");

                    myHolder.videoPlayer.setUpPlayPause(arrVideos.get(pos).getVideoPath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, arrVideos.get(pos).getTitle());
                    // Passes true only for the full-screen list.
                    myHolder.videoPlayer.setThumbHeight(videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS);
                    // thumbnail(0.4f) has Glide show a 40%-size version first, then cross-fade to
                    // the full image in the player's thumbnail view.
                    Glide.with(context).load(thumbImg).thumbnail(0.4f).transition(new DrawableTransitionOptions().crossFade()).into(myHolder.videoPlayer.thumbImageView);
                    // Holders are recycled, so both calls are needed. setupShareOptions binds the
                    // share listeners when the file exists, and setShareAndDownloadImage clears
                    // the icon, ring and cancel button left over from a previous row.
                    setupShareOptions(myHolder, arrVideos.get(pos));
                    setShareAndDownloadImage(false, myHolder, arrVideos.get(pos));
                    // A tap first marks the tip as seen, so the delayed tip scheduled below does
                    // not appear. The cast assumes the adapter's context is a
                    // FullScreenVideoActivity. The download starts only from onAllow, once the
                    // permissions are granted.
                    myHolder.imgShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!MyPrefrance.Instance().getBooleanPref(MyPrefrance.Instance().is_tip)) {
                                MyPrefrance.Instance().putPref(MyPrefrance.Instance().is_tip, true);
                                MyPrefrance.Instance().savePref();
                            }
                            ((FullScreenVideoActivity) context).checkAndRequestPermissions(new BaseActivity.PermissonDelegate() {
                                @Override
                                public void onAllow() {
                                    // pos is the position captured when this row was bound.
                                    startDownload(myHolder, arrVideos.get(pos));
                                }
                            });
                        }
                    });

                    // viewDisable is shown only while the options are fanned out. A tap on it
                    // collapses them.
                    myHolder.viewDisable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myHolder.isShareOption) {
                                hideShareOption(300, myHolder, arrVideos.get(pos));
                            }
                        }
                    });

                    // Cancels the Fetch download, deletes the partial file and resets the button.
                    // See deleteDownload.
                    myHolder.imgCancelDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDownload(myHolder, arrVideos.get(pos), pos);
                        }
                    });

                    // Posting waits until the row has been laid out before the ring is drawn from
                    // the model's download. A progress of -1 is drawn as 0. For example,
                    // DOWNLOADING at 45 shows the ring at 45, while a non-completed download at 99
                    // sets progress 99 but hides the ring. A COMPLETED download hides the ring and
                    // resets it to 0.
                    myHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (arrVideos.get(pos).download != null) {
                                Status downloadStatus = arrVideos.get(pos).download.getStatus();
                                int downloadProgress = arrVideos.get(pos).download.getProgress();
                                if (downloadProgress == -1) {
                                    downloadProgress = 0;
                                }
                                if (downloadStatus != Status.COMPLETED) {
                                    myHolder.circleProgressbar.setVisibility((downloadProgress < 99) ? View.VISIBLE : View.GONE);
                                    myHolder.circleProgressbar.setProgress(downloadProgress);
                                } else {
                                    myHolder.circleProgressbar.setVisibility(View.GONE);
                                    myHolder.circleProgressbar.setProgress(0);
                                }
                            }

                            // The tip is scheduled 2000 ms later. The runnable checks the flag
                            // again, pauses playback while the tip is shown and resumes it when
                            // the tip is dismissed. It sets the flag immediately after showing the
                            // tip, so only the first runnable to fire shows it.
                            if (!MyPrefrance.Instance().getBooleanPref(MyPrefrance.Instance().is_tip)) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Another row's tip or a share tap may have marked it seen meanwhile.
                                        if (MyPrefrance.Instance().getBooleanPref(MyPrefrance.Instance().is_tip)) return;
                                        JZVideoPlayer.goOnPlayOnPause();
                                        TapTargetView.showFor((FullScreenVideoActivity) context, TapTarget.forView(myHolder.imgShare, "Download & Share", "Download and share video from here").outerCircleColor(R.color.colorAccent).targetCircleColor(android.R.color.transparent).transparentTarget(true), new TapTargetView.Listener() {
                                            @Override
                                            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                                                super.onTargetDismissed(view, userInitiated);
                                                JZVideoPlayer.goOnPlayOnResume();
                                            }
                                        });
                                        MyPrefrance.Instance().putPref(MyPrefrance.Instance().is_tip, true);
                                        MyPrefrance.Instance().savePref();
                                    }
                                }, 2000);

                            }
                        }
                    });
                }

            } else if (holder instanceof VideoListAdapter.NativeViewHolder) {
                // Each bind loads a fresh native ad into layoutAd. AD_PREF 0 or 2 uses
                // facebookAdUtils, 1 uses admobUtils, and any other value loads nothing.
                NativeViewHolder nativeHolder = (NativeViewHolder) holder;
                if (MyPrefrance.Instance().getIntPref(MyPrefrance.Instance().AD_PREF) == 0 || MyPrefrance.Instance().getIntPref(MyPrefrance.Instance().AD_PREF) == 2) {
                    ApplicationClass.getInstance().facebookAdUtils.loadNativeAd(null, nativeHolder.layoutAd, 1);
                } else if (MyPrefrance.Instance().getIntPref(MyPrefrance.Instance().AD_PREF) == 1) {
                    ApplicationClass.getInstance().admobUtils.loadNativeAd(null, nativeHolder.layoutAd, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The model's item type doubles as the view type, so it also decides which holder class
        // onCreateViewHolder builds.
        return arrVideos.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return arrVideos.size();
    }

    /**
     * Holds the container that the ad utilities fill with a native ad.
     */
    private class NativeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutAd;

        public NativeViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutAd = itemView.findViewById(R.id.layoutAd);
        }
    }

    /**
     * For view types other than ITEM and FEATURE_VIDEO, every view field stays null, so the
     * methods below rely on only those rows reaching them. isShareOption records whether the four
     * options are currently fanned out.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleProgressbar circleProgressbar;

        public ImageView imgShare;
        public ImageView imgCancelDownload;
        public ImageView imgShareOption, imgFbOption, imgWaOption, imgInstaOption;
        public JZVideoPlayerStandard videoPlayer;
        public boolean isShareOption = false;
        public View viewDisable;

        public MyViewHolder(View view, int viewType) {
            super(view);
            if (viewType == Const.ITEM || viewType == Const.FEATURE_VIDEO) {
                videoPlayer = view.findViewById(R.id.videoPlayer);
                circleProgressbar = view.findViewById(R.id.cricleProgress);
                imgShare = view.findViewById(R.id.imgShare);
                imgCancelDownload = view.findViewById(R.id.imgCancelDownload);
                imgFbOption = view.findViewById(R.id.imgFbOption);
                imgInstaOption = view.findViewById(R.id.imgInstaOption);
                imgWaOption = view.findViewById(R.id.imgWaOption);
                imgShareOption = view.findViewById(R.id.imgShareOption);
                viewDisable = view.findViewById(R.id.viewDisable);

                // A one-time layout listener. It removes itself so it does not run on every layout
                // pass. After the first layout it measures shareSubHeight and sizes the ring 15 px
                // larger than imgShare in each dimension, so 120x120 gives 135x135, then hides the
                // ring.
                imgShare.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imgShare.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        shareSubHeight = (imgFbOption.getMeasuredHeight() + 40) * -1;

                        circleProgressbar.getLayoutParams().height = imgShare.getMeasuredHeight() + 15;
                        circleProgressbar.getLayoutParams().width = imgShare.getMeasuredWidth() + 15;
                        circleProgressbar.requestLayout();
                        circleProgressbar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Toggles between fanned-out and collapsed. setupShareOptions runs again on open because the
     * file may have appeared since the row was bound.
     */
    private void openShareDialog(MyViewHolder holder, VideosModel model) {
        if (holder.isShareOption) {
            hideShareOption(300, holder, model);
        } else {
            showShareOption(holder, model);
            setupShareOptions(holder, model);
        }
    }

    /**
     * Slides all four options back to translationY 0 over duration ms and hides each one when its
     * animation ends. The overlay and isShareOption change at once, not when the animations
     * finish. A duration of 0 gives an instant reset.
     */
    private void hideShareOption(int duration, MyViewHolder holder, VideosModel model) {
        holder.imgShareOption.animate().translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                holder.imgShareOption.setVisibility(View.GONE);
            }
        }).setDuration(duration).start();
        holder.imgWaOption.animate().translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                holder.imgWaOption.setVisibility(View.GONE);
            }
        }).setDuration(duration).start();
        holder.imgInstaOption.animate().translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                holder.imgInstaOption.setVisibility(View.GONE);
            }
        }).setDuration(duration).start();
        holder.imgFbOption.animate().translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                holder.imgFbOption.setVisibility(View.GONE);
            }
        }).setDuration(duration).start();
        holder.viewDisable.setVisibility(View.GONE);
        holder.isShareOption = false;
    }

    private void showShareOption(MyViewHolder holder, VideosModel model) {
        // Waits for the next global layout pass, then measures shareSubHeight and the ring size
        // again so they reflect the current layout. It then shows each option and slides it up by
        // 1, 2, 3 and 4 times the offset over 300 ms, stacking the options above imgShare.
        holder.imgShare.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                holder.imgShare.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                shareSubHeight = (holder.imgFbOption.getMeasuredHeight() + 40) * -1;

                holder.circleProgressbar.getLayoutParams().height = holder.imgShare.getMeasuredHeight() + 15;
                holder.circleProgressbar.getLayoutParams().width = holder.imgShare.getMeasuredWidth() + 15;
                holder.circleProgressbar.requestLayout();
                holder.circleProgressbar.setVisibility(View.GONE);


                holder.imgShareOption.setVisibility(View.VISIBLE);
                holder.imgShareOption.animate().translationY(shareSubHeight).setDuration(300).start();

                holder.imgWaOption.setVisibility(View.VISIBLE);
                holder.imgWaOption.animate().translationY(shareSubHeight * 2).setDuration(300).start();

                holder.imgInstaOption.setVisibility(View.VISIBLE);
                holder.imgInstaOption.animate().translationY((shareSubHeight * 3)).setDuration(300).start();

                holder.imgFbOption.setVisibility(View.VISIBLE);
                holder.imgFbOption.animate().translationY((shareSubHeight * 4)).setDuration(300).start();

                holder.viewDisable.setVisibility(View.VISIBLE);
                holder.isShareOption = true;
            }
        });
    }

    /**
     * Listeners are attached only when the file exists on storage. Otherwise the holder keeps
     * whatever listeners it already had. Any exception is printed and the listeners are left as
     * they were.
     */
    private void setupShareOptions(MyViewHolder holder, VideosModel model) {
        try {

            if (checkVideoIsExists(model)) {

                holder.imgFbOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An app counts as installed when PackageManager returns a launch intent
                        // for its package. A null result means the app is missing or has no
                        // launcher entry, and a toast is shown instead of sharing.
                        boolean isAppInstalled = true;
                        PackageManager pm = context.getPackageManager();
                        if (pm.getLaunchIntentForPackage("com.facebook.katana") != null) {
                            isAppInstalled = true;
                        } else {
                            isAppInstalled = false;
                        }

                        if (isAppInstalled) {
                            Utils.Instance().shareVideo(context, videoIdentifyer, model, identifyer, Const.SHARE_FB);
                        } else {
                            Utils.Instance().showToast(context, "Please install Facebook");
                        }
                    }
                });

                holder.imgInstaOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isAppInstalled = true;
                        PackageManager pm = context.getPackageManager();
                        if (pm.getLaunchIntentForPackage("com.instagram.android") != null) {
                            isAppInstalled = true;
                        } else {
                            isAppInstalled = false;
                        }

                        if (isAppInstalled) {
                            Utils.Instance().shareVideo(context, videoIdentifyer, model, identifyer, Const.SHARE_INSTA);
                        } else {
                            Utils.Instance().showToast(context, "Please install Instagram");
                        }
                    }
                });

                holder.imgWaOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isAppInstalled = true;
                        PackageManager pm = context.getPackageManager();
                        if (pm.getLaunchIntentForPackage("com.whatsapp") != null) {
                            isAppInstalled = true;
                        } else {
                            isAppInstalled = false;
                        }

                        if (isAppInstalled) {
                            Utils.Instance().shareVideo(context, videoIdentifyer, model, identifyer, Const.SHARE_WA);
                        } else {
                            Utils.Instance().showToast(context, "Please install Whatsapp");
                        }
                    }
                });

                holder.imgShareOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The general share option has no install check and always calls
                        // shareVideo with SHARE_ALL.
                        Utils.Instance().shareVideo(context, videoIdentifyer, model, identifyer, Const.SHARE_ALL);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setShareAndDownloadImage(final boolean isAnimate, final MyViewHolder holder, final VideosModel model) {
        // The view is reset first, with the cancel button hidden, the icon visible and the ring at
        // 0 and gone, so each branch below only changes what differs. Outside the saved list: with
        // a download, an existing file whose download is COMPLETED gets the share icon;
        // DOWNLOADING, ADDED or QUEUED shows the cancel button and keeps the current icon; every
        // other case gets the download icon, including COMPLETED with the file gone. Without a
        // download, the icon depends only on whether the file exists.
        holder.imgCancelDownload.setVisibility(View.GONE);
        holder.imgShare.setVisibility(View.VISIBLE);
        holder.circleProgressbar.setProgress(0);
        holder.circleProgressbar.setVisibility(View.GONE);

        if (identifyer == Const.FRAGMENT_SAVED_ID) {
            holder.imgShare.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_share_downloaded, null));
            setupShareOptions(holder, model);

        } else {
            if (model.download != null) {
                boolean isExists = checkVideoIsExists(model);
                if (isExists) {
                    if (model.download.getStatus() == Status.COMPLETED) {

                        holder.imgShare.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_share_downloaded, null));
                        setupShareOptions(holder, model);

                    } else {

                        if (model.download.getStatus() == Status.DOWNLOADING || model.download.getStatus() == Status.ADDED || model.download.getStatus() == Status.QUEUED) {
                            holder.imgCancelDownload.setVisibility(View.VISIBLE);

                        } else {
                            holder.imgShare.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_download_fab, null));
                        }
                    }
                } else {

                    if (model.download.getStatus() == Status.COMPLETED) {

                        holder.imgShare.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_download_fab, null));

                    } else {
                        if (model.download.getStatus() == Status.DOWNLOADING || model.download.getStatus() == Status.ADDED || model.download.getStatus() == Status.QUEUED) {
                            holder.imgCancelDownload.setVisibility(View.VISIBLE);

                        } else {
                            holder.imgShare.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_download_fab, null));
                        }
                    }
                }
            } else {
                boolean isExists = checkVideoIsExists(model);
                if (isExists) {
                    if (isAnimate) {
                        // isAnimate matters only here, scaling imgShare back to full size when a
                        // finished file is found without a download attached.
                        holder.imgShare.animate().scaleX(1).scaleY(1).setDuration(300).start();
                    }
                    holder.imgShare.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_share_downloaded, null));
                    setupShareOptions(holder, model);
                } else {
                    holder.imgShare.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_download_fab, null));
                }
            }
        }
    }

    private boolean checkVideoIsExists(VideosModel model) {
        // Creates the folder if it is missing, as a side effect of checking. The name is built the
        // same way as in startDownload and deleteDownload: videoName "clip12.mp4" and title
        // "Sunset" give "clip12_VIDEO_Sunset.mp4". This builds the path itself, while the other
        // two use FileUtils.getVideoDir, so both must resolve to the same folder for the check to
        // match. A null or empty name, or any exception, returns false.
        try {
            File dir = null;
            if (videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS) {
                dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.dir_name) + "/");
            } else {
                dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.dir_name) + "/" + context.getResources().getString(R.string.landscape) + "/");
            }

            if (!dir.exists()) dir.mkdirs();
            String videoName = model.getVideoName();
            if (videoName != null && videoName.length() > 0) {
                // replace removes every ".mp4", not only a trailing one.
                if (videoName.contains(".mp4"))
                    videoName = videoName.replace(".mp4", "");

                String fileName = videoName + "_VIDEO_" + model.getTitle() + ".mp4";
                File file = new File(dir, fileName);
                return file.exists();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Starts the download of the video, or opens the share options if it is already available.
     */
    final void startDownload(final MyViewHolder holder, final VideosModel model) {
        // getDownloads answers asynchronously, so the limit check and enqueue run in the callback.
        // With two or more active downloads the request is refused. For example, one DOWNLOADING
        // and one PAUSED give a count of 2. A null video name stops here silently. The enqueue
        // callbacks are empty, so the row only changes when addDownload and update are called.
        try {

            if (checkVideoIsExists(model) || identifyer == Const.FRAGMENT_SAVED_ID) {
                openShareDialog(holder, model);

            } else {
                ApplicationClass.getInstance().fetch.getDownloads(new com.tonyodev.fetch2core.Func<List<Download>>() {
                    @Override
                    public void call(@NotNull List<Download> downloadList) {

                        // Every download that has not completed, failed or been cancelled counts
                        // toward the limit, including paused and queued ones.
                        int count = 0;
                        for (int i = 0; i < downloadList.size(); i++) {
                            if (downloadList.get(i).getStatus() != Status.COMPLETED && downloadList.get(i).getStatus() != Status.FAILED && downloadList.get(i).getStatus() != Status.CANCELLED) {
                                count++;
                            }
                        }

                        if (count < 2) {
                            final Request request;
                            String videoName = model.getVideoName();
                            if (videoName != null) {
                                if (videoName.contains(".mp4")) {
                                    videoName = videoName.replace(".mp4", "");
                                }
                            } else {
                                return;
                            }
                            String fileName = videoName + "_VIDEO_" + model.getTitle() + ".mp4";
                            // The destination folder comes from FileUtils.getVideoDir, and the
                            // name pattern matches the one in checkVideoIsExists.
                            request = new Request(model.getVideoPath(), FileUtils.getVideoDir((FullScreenVideoActivity) context, videoIdentifyer).getAbsolutePath() + "/" + fileName);

                            // Uses ApplicationClass.GROUP_ID, not this class's GROUP_ID, so that
                            // resumeGroup below covers these downloads.
                            request.setGroupId(ApplicationClass.GROUP_ID);

                            Map<String, String> map = new HashMap<>();
                            map.put("videoId", model.getId());
                            // The extras carry the model id and Const.CurrantPos as text, read at
                            // enqueue time.
                            map.put("index", "" + Const.CurrantPos);
                            request.setExtras(new Extras(map));

                            ApplicationClass.getInstance().fetch.enqueue(
                                    request, new com.tonyodev.fetch2core.Func<Request>() {
                                        @Override
                                        public void call(@NotNull Request result) {

                                        }
                                    },
                                    new com.tonyodev.fetch2core.Func<com.tonyodev.fetch2.Error>() {
                                        @Override
                                        public void call(@NotNull com.tonyodev.fetch2.Error error) {
                                        }
                                    });

                        } else {
                            Toast.makeText(context, context.getString(R.string.message_download_limit), Toast.LENGTH_LONG).show();

                            // At the limit, resumeGroup restarts any paused downloads in the group
                            // instead of adding a new one.
                            ApplicationClass.getInstance().fetch.resumeGroup(ApplicationClass.GROUP_ID);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(@NonNull final Download download, long eta, long downloadedBytesPerSecond) {
        // Only models that already hold a Download with the same id match, so addDownload must
        // attach it first. The loop stops at the first match. The cast to MyViewHolder assumes
        // that position holds a video row. With no holder, meaning the row is off screen, only the
        // model is updated and the next bind draws it.
        for (int i = 0; i < arrVideos.size(); i++) {
            final VideosModel model = arrVideos.get(i);
            if (model.download != null && model.download.getId() == download.getId()) {

                final int firstVisiblePos;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    firstVisiblePos = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstCompletelyVisibleItemPosition();
                } else {
                    firstVisiblePos = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }

                final MyViewHolder holder = (MyViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                if (holder != null) {

                    if (firstVisiblePos == i) {
                        // The first completely visible row gets full handling. Apart from default
                        // and COMPLETED, these cases do not store the new Download on the model,
                        // so model.download keeps its older status.
                        switch (download.getStatus()) {
                            case ADDED:
                                holder.imgCancelDownload.setVisibility(View.VISIBLE);
                                holder.circleProgressbar.setProgress(0);
                                holder.circleProgressbar.setVisibility(View.VISIBLE);
                                break;
                            case REMOVED:
                                break;
                            case FAILED: {
                                // deleteDownload clears the download and file and resets the
                                // button 200 ms later. Then a failure toast is shown.
                                deleteDownload(holder, arrVideos.get(i), i);
                                Toast.makeText(context, context.getString(R.string.message_download_failed), Toast.LENGTH_LONG).show();
                                break;
                            }
                            case DELETED:
                                break;
                            case PAUSED:
                                break;

                            case QUEUED:
                                break;
                            case DOWNLOADING:
                                // At 99 and above the ring and cancel button are hidden early,
                                // before the COMPLETED event arrives.
                                if (download.getProgress() < 99) {
                                    holder.circleProgressbar.setVisibility(View.VISIBLE);
                                    holder.circleProgressbar.setProgress(download.getProgress());
                                } else {
                                    holder.circleProgressbar.setProgress(0);
                                    holder.circleProgressbar.setVisibility(View.GONE);
                                    holder.imgCancelDownload.setVisibility(View.GONE);
                                }
                                break;
                            case COMPLETED: {
                                // Acts only when the stored status is not already COMPLETED, so
                                // repeated completion events for the same download do nothing.
                                // Because DOWNLOADING events leave model.download unchanged, the
                                // stored status is usually an earlier one.
                                if (arrVideos.get(i).download.getStatus() != download.getStatus()) {

                                    arrVideos.get(i).download = download;
                                    arrVideos.get(i).eta = eta;
                                    arrVideos.get(i).downloadedBytesPerSecond = (downloadedBytesPerSecond);
                                    setShareAndDownloadImage(true, holder, arrVideos.get(i));
                                    holder.circleProgressbar.setVisibility(View.GONE);
                                    holder.circleProgressbar.setProgress(0);
                                    holder.imgShare.setImageResource(R.drawable.ic_share_downloaded);
                                    holder.imgCancelDownload.setVisibility(View.GONE);
                                    openShareDialog(holder, arrVideos.get(i));
                                    // The counter counts completions up to 3 and shows no ad: 0 to
                                    // 1, 1 to 2, then 2 to 3. From the fourth completion on, the
                                    // count stays at 3, which is above 2, so every completion
                                    // shows a full-screen ad without incrementing.
                                    if (MyPrefrance.Instance().getIntPref(MyPrefrance.Instance().download_ad_count) > 2) {
                                        if (context != null)
                                            Utils.Instance().showFullScreenAd(context);
                                    } else {
                                        MyPrefrance.Instance().putPref(MyPrefrance.Instance().download_ad_count, MyPrefrance.Instance().getIntPref(MyPrefrance.Instance().download_ad_count) + 1);
                                        MyPrefrance.Instance().savePref();
                                    }
                                }
                                break;
                            }
                            default:
                                model.download = download;
                                model.eta = eta;
                                model.downloadedBytesPerSecond = (downloadedBytesPerSecond);
                                break;
                        }
                    } else {

                        // Rows that are on screen but not first completely visible get lighter
                        // handling. ADDED changes nothing, and COMPLETED re-binds instead of
                        // opening the share options.
                        switch (download.getStatus()) {
                            case ADDED:
                                break;

                            case REMOVED:
                                break;

                            case FAILED: {
                                deleteDownload(holder, arrVideos.get(i), i);
                                Toast.makeText(context, context.getString(R.string.message_download_failed), Toast.LENGTH_LONG).show();
                                break;
                            }

                            case DELETED:
                                break;

                            case PAUSED:
                                break;

                            case QUEUED:
                                break;

                            case DOWNLOADING:
                                // Unlike the first visible row, progress 99 still shows the ring
                                // here. Only values above 99 hide it.
                                if (download.getProgress() <= 99) {
                                    holder.circleProgressbar.setVisibility(View.VISIBLE);
                                    holder.circleProgressbar.setProgress(download.getProgress());
                                } else {
                                    holder.circleProgressbar.setProgress(0);
                                    holder.circleProgressbar.setVisibility(View.GONE);
                                    holder.imgCancelDownload.setVisibility(View.GONE);
                                }
                                break;

                            case COMPLETED: {
                                if (arrVideos.get(i).download.getStatus() != download.getStatus()) {
                                    model.download = download;
                                    model.eta = eta;
                                    model.downloadedBytesPerSecond = (downloadedBytesPerSecond);
                                    // notifyItemChanged re-binds the row, so onBindViewHolder
                                    // redraws the icon and ring from the model just updated.
                                    notifyItemChanged(i);
                                }
                                break;
                            }
                            default:
                                model.download = download;
                                model.eta = eta;
                                model.downloadedBytesPerSecond = (downloadedBytesPerSecond);
                                break;
                        }

                    }

                } else {
                    model.download = download;
                    model.eta = eta;
                    model.downloadedBytesPerSecond = (downloadedBytesPerSecond);
                }

                break;
            }

        }
    }

    public void addDownload(@NonNull final Download download, int position) {
        // Positions at or past the end are ignored. A negative position fails in the list lookup
        // and is printed by the catch.
        if (position >= arrVideos.size()) return;

        try {
            int firstVisiblePos;
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                firstVisiblePos = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstCompletelyVisibleItemPosition();
            } else {
                firstVisiblePos = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }

            final MyViewHolder holder = (MyViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            // A download is attached only if the model has none. A second call for the same row is
            // ignored, which keeps update's id match stable. An on-screen row that is not first
            // visible is re-bound. An off-screen row picks the state up at its next bind.
            if (arrVideos.get(position).download == null) {
                arrVideos.get(position).downloadId = download.getId();
                arrVideos.get(position).download = download;

                if (holder != null) {
                    if (firstVisiblePos == position) {
                        holder.imgCancelDownload.setVisibility(View.VISIBLE);
                        // INVISIBLE, unlike GONE, keeps imgShare's space in the layout while the
                        // ring and cancel button are shown.
                        holder.imgShare.setVisibility(View.INVISIBLE);
                        holder.circleProgressbar.setVisibility(View.VISIBLE);
                        holder.circleProgressbar.setProgress(0);
                    } else {
                        notifyItemChanged(position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteDownload(final MyViewHolder holder, final VideosModel model, final int pos) {
        // The Fetch download is paused, cancelled, deleted and removed by id. The file name is
        // then rebuilt as in startDownload, and a null video name returns before the file is
        // deleted or model.download is cleared. The media scan runs whether or not a file was
        // deleted.
        try {

            if (model.download != null) {
                ApplicationClass.getInstance().fetch.pause(model.download.getId());
                ApplicationClass.getInstance().fetch.cancel(model.download.getId());
                ApplicationClass.getInstance().fetch.delete(model.download.getId());
                ApplicationClass.getInstance().fetch.remove(model.download.getId());
                String videoName = model.getVideoName();
                if (videoName != null) {
                    if (videoName.contains(".mp4")) {
                        videoName = videoName.replace(".mp4", "");
                    }
                } else {
                    return;
                }

                String fileName = videoName + "_VIDEO_" + model.getTitle() + ".mp4";
                File file;
                // The context must be one of these two activities. A different context fails the
                // cast and the catch prints it.
                if (context instanceof FullScreenVideoActivity) {
                    file = new File(FileUtils.getVideoDir((FullScreenVideoActivity) context, videoIdentifyer).getAbsolutePath() + "/" + fileName);
                } else {
                    file = new File(FileUtils.getVideoDir((ImageVideoActivity) context, videoIdentifyer).getAbsolutePath() + "/" + fileName);
                }

                if (file.exists()) {
                    file.delete();
                }

                FileUtils.scanFile(context, file);

                // Cleared through pos, which refers to the same model when pos is the row's
                // position.
                arrVideos.get(pos).download = null;

                // The button is reset 200 ms later rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setShareAndDownloadImage(false, holder, model);
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getIdentifyer() {
        return identifyer;
    }

    /**
     * A new value affects later binds and calls only. Rows already on screen are not redrawn here.
     */
    public void setIdentifyer(int identifyer) {
        this.identifyer = identifyer;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        try {
            if (holder instanceof MyViewHolder) {
                hideShareOption(0, (MyViewHolder) holder, arrVideos.get(holder.getAdapterPosition()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inflateFullAd(NativeAd ad, View v) {
        // Detaches the ad from any views it was registered with before it is bound to new ones.
        ad.unregisterView();

        TextView mTextAd = v.findViewById(R.id.txtAd);
        mTextAd.setVisibility(View.GONE);

        LinearLayout nativeAdContainer = v.findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each call adds another inflated layout to native_ad_container. Views from earlier calls
        // are not removed here.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_2, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The AdChoices view is inserted at index 0 so it sits first in its container.
        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // Without a call to action, the button is made INVISIBLE, which keeps its space in the
        // layout.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }


}
