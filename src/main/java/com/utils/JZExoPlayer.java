/*
 * Plays the JZ video player's current data source with one ExoPlayer at a time: prepare builds a
 * new player that streams through CacheDataSourceFactory, and the Player.Listener callbacks
 * forward readiness, completion, errors and video size to the view JZVideoPlayerManager reports as
 * current. The player field and the prepared flag are shared between the posted tasks and the
 * direct calls. start, pause and seekTo act, and the getters report real values, only after
 * prepare's posted task has created the player; before that they do nothing or return false and 0.
 */
package com.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.galvevel.ApplicationClass;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.video.VideoSize;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

/**
 * The player's media interface over ExoPlayer, reading through the shared cache. JZMediaManager
 * calls prepare, setSurface and release on its own thread, so those are handed to the main thread,
 * where the ExoPlayer lives and reports to the current player view.
 */
public class JZExoPlayer extends JZMediaInterface implements Player.Listener {

    /**
     * 100 MiB (104857600 bytes) and 10 MiB (10485760 bytes), handed to CacheDataSourceFactory in
     * prepare.
     */
    private static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;
    private static final long MAX_FILE_SIZE = 10 * 1024 * 1024;
    private static final int BUFFER_UPDATE_INTERVAL = 300;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private boolean prepared;

    /**
     * Reschedules itself every 300 ms only while a player and a current view both exist, so it
     * stops by itself once either is gone.
     */
    private final Runnable bufferUpdate = new Runnable() {
        @Override
        public void run() {
            JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
            if (player != null && jzvd != null) {
                jzvd.setBufferProgress(player.getBufferedPercentage());
                mainHandler.postDelayed(this, BUFFER_UPDATE_INTERVAL);
            }
        }
    };

    @Override
    public void prepare() {
        // Read on the calling thread before posting, so the task uses the source that was current
        // at this call.
        final String url = currentDataSource.toString();
        mainHandler.post(() -> {
            // Any earlier player is released first, so only one player holds this listener and
            // prepared starts false.
            releasePlayer();
            Context context = ApplicationClass.getInstance();
            player = new SimpleExoPlayer.Builder(context).build();
            player.addListener(this);
            player.setMediaSource(new ProgressiveMediaSource.Factory(new CacheDataSourceFactory(context, MAX_CACHE_SIZE, MAX_FILE_SIZE))
                    .createMediaSource(MediaItem.fromUri(url)));
            // With playWhenReady set before prepare, playback starts as soon as enough is
            // buffered.
            player.setPlayWhenReady(true);
            player.prepare();
            mainHandler.post(bufferUpdate);
        });
    }

    @Override
    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    @Override
    public void release() {
        // Posted, so it runs after a prepare or setSurface that was queued earlier.
        mainHandler.post(this::releasePlayer);
    }

    private void releasePlayer() {
        mainHandler.removeCallbacks(bufferUpdate);
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
        // Reset so the next player's first READY state calls onPrepared again.
        prepared = false;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // C.TIME_UNSET means the length is not known yet, which is reported as 0.
        return player != null && player.getDuration() != C.TIME_UNSET ? player.getDuration() : 0;
    }

    @Override
    public void setSurface(final Surface surface) {
        // Because posts run in order, a surface set after prepare reaches the new player; with no
        // player yet, it is not applied.
        mainHandler.post(() -> {
            if (player != null) {
                player.setVideoSurface(surface);
            }
        });
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            // The two channels are averaged; for example, 1.0 and 0.0 give 0.5.
            player.setVolume((leftVolume + rightVolume) / 2);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
        if (jzvd == null) {
            return;
        }
        // READY recurs after each rebuffer or seek, so the flag limits onPrepared to once per
        // player.
        if (state == Player.STATE_READY && !prepared) {
            prepared = true;
            jzvd.onPrepared();
        } else if (state == Player.STATE_ENDED) {
            jzvd.onAutoCompletion();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
        if (jzvd != null) {
            // The ExoPlaybackException type goes in as the extra code.
            jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, error.type);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Stored on the shared JZMediaManager before the view is told, so the view reads the new
        // size.
        JZMediaManager.instance().currentVideoWidth = videoSize.width;
        JZMediaManager.instance().currentVideoHeight = videoSize.height;
        JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
        if (jzvd != null) {
            jzvd.onVideoSizeChanged();
        }
    }
}
