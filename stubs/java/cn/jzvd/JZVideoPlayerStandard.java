// Stand-in for jiaozivideoplayer 6.2.12's JZVideoPlayerStandard with the members the app's modified copy added.
package cn.jzvd;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * The standard player on the library's jz_layout_standard: thumb, start button, loading wheel and
 * bottom controls follow the state. The app's toolbar takes the place of the top bar, so it stays hidden.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {

    /** Told of each progress tick (percent of the duration) and of the end of the video. */
    public interface OnUpdateProgress {
        void onUpdateValue(int progress);

        void onComplate();
    }

    /** Told when the bottom controls show or hide. */
    public interface ToggelBottomViewTimer {
        void onTimeChange(boolean show);
    }

    private static final int HIDE_CONTROLS_DELAY = 2500;

    public ImageView thumbImageView;
    public ProgressBar loadingProgressBar;
    public ProgressBar bottomProgressBar;
    private View retryLayout;
    private View replayTextView;
    private OnUpdateProgress onUpdateProgress;
    private ToggelBottomViewTimer toggelBottomViewTimer;
    private final Runnable hideControls = () -> showControls(false);

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_standard;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        thumbImageView = findViewById(R.id.thumb);
        loadingProgressBar = findViewById(R.id.loading);
        bottomProgressBar = findViewById(R.id.bottom_progress);
        retryLayout = findViewById(R.id.retry_layout);
        replayTextView = findViewById(R.id.replay_text);
        // The library's standard player shows a top bar with title and back button and a
        // fullscreen button, and a clarity switch when given several URLs; this stub hides all
        // three for good.
        topContainer.setVisibility(GONE);
        fullscreenButton.setVisibility(GONE);
        findViewById(R.id.clarity).setVisibility(GONE);
        findViewById(R.id.retry_btn).setOnClickListener(this);
        retryLayout.setVisibility(GONE);
    }

    public void setUpPlayPause(String url, int screen, String title) {
        setUp(url, screen, title);
    }

    public void OnUpdateValueDelegate(OnUpdateProgress onUpdateProgress) {
        this.onUpdateProgress = onUpdateProgress;
    }

    public void setOnToggleBottomViewLister(ToggelBottomViewTimer toggelBottomViewTimer) {
        this.toggelBottomViewTimer = toggelBottomViewTimer;
    }

    public void setThumbUiVisiblity(int visibility) {
        thumbImageView.setVisibility(visibility);
    }

    /** Full-screen (portrait) videos fill the player; landscape ones get a 16:9 band in the middle. */
    public void setThumbHeight(boolean fullScreenVideo) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbImageView.getLayoutParams();
        params.height = fullScreenVideo ? RelativeLayout.LayoutParams.MATCH_PARENT : mScreenWidth * 9 / 16;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        thumbImageView.setLayoutParams(params);
        thumbImageView.setScaleType(fullScreenVideo ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        setUi(VISIBLE, INVISIBLE, VISIBLE, GONE);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        setUi(INVISIBLE, VISIBLE, VISIBLE, GONE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // With a delegate the caller decides when the thumb goes (after the first progress).
        setUi(INVISIBLE, INVISIBLE, onUpdateProgress == null ? INVISIBLE : thumbImageView.getVisibility(), GONE);
        showControls(false);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        setUi(VISIBLE, INVISIBLE, thumbImageView.getVisibility(), GONE);
        showControls(true);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        setUi(INVISIBLE, INVISIBLE, VISIBLE, VISIBLE);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        setUi(VISIBLE, INVISIBLE, VISIBLE, GONE);
        replayTextView.setVisibility(VISIBLE);
        startButton.setImageResource(R.drawable.jz_click_replay_selector);
        showControls(true);
        if (onUpdateProgress != null) {
            onUpdateProgress.onComplate();
        }
    }

    /** Start button, loading wheel, thumb and retry box; the bottom controls hide without telling. */
    private void setUi(int start, int loading, int thumb, int retry) {
        removeCallbacks(hideControls);
        startButton.setVisibility(start);
        startButton.setImageResource(currentState == CURRENT_STATE_PLAYING ? R.drawable.jz_click_pause_selector : R.drawable.jz_click_play_selector);
        loadingProgressBar.setVisibility(loading);
        thumbImageView.setVisibility(thumb);
        retryLayout.setVisibility(retry);
        replayTextView.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(INVISIBLE);
        bottomProgressBar.setVisibility(currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE ? VISIBLE : INVISIBLE);
    }

    private void showControls(boolean show) {
        removeCallbacks(hideControls);
        bottomContainer.setVisibility(show ? VISIBLE : INVISIBLE);
        bottomProgressBar.setVisibility(show ? INVISIBLE : VISIBLE);
        if (currentState == CURRENT_STATE_PLAYING) {
            startButton.setVisibility(show ? VISIBLE : INVISIBLE);
            if (show) {
                postDelayed(hideControls, HIDE_CONTROLS_DELAY);
            }
        }
        if (toggelBottomViewTimer != null) {
            toggelBottomViewTimer.onTimeChange(show);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.surface_container && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            showControls(bottomContainer.getVisibility() != VISIBLE);
        } else if (v.getId() == R.id.retry_btn) {
            startVideo();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        removeCallbacks(hideControls);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        if (currentState == CURRENT_STATE_PLAYING) {
            postDelayed(hideControls, HIDE_CONTROLS_DELAY);
        }
    }

    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        super.setProgressAndText(progress, position, duration);
        if (progress != 0) {
            bottomProgressBar.setProgress(progress);
        }
        if (onUpdateProgress != null) {
            onUpdateProgress.onUpdateValue(progress);
        }
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        if (bufferProgress != 0) {
            bottomProgressBar.setSecondaryProgress(bufferProgress);
        }
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setSecondaryProgress(0);
    }

    /** Off Wi-Fi the start button asks first; a yes holds for the rest of the run. */
    @Override
    public void showWifiDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.tips_not_wifi)
                .setPositiveButton(R.string.tips_not_wifi_confirm, (dialog, which) -> {
                    WIFI_TIP_DIALOG_SHOWED = true;
                    startVideo();
                })
                .setNegativeButton(R.string.tips_not_wifi_cancel, null)
                .show();
    }
}
