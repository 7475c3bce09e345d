/*
 * Shows a vertical, full-screen list of video and ad rows handed over in the launching intent,
 * plays whichever row is most visible, and loads more rows from the list or search API as the user
 * nears the end. The scroll listener drives most of it: it sets the shared Const.CurrantPos,
 * updates the title, picks the row to play and starts a 100 ms poll that records a view once
 * playback passes five seconds. A bottom sheet built in init() sends a report for the row at
 * Const.CurrantPos, and the menu offers share, rate, feedback and report. While the screen is
 * resumed, a Fetch listener passes download events to the adapter.
 */
package com.galvevel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import com.adapter.VideoListAdapter;
import com.model.DataHalperSingleton;
import com.model.ReportModel;
import com.model.VideosModel;
import com.talnoRo.GetVideoList;
import com.talnoRo.VideoDataApi;
import com.cyrozo.NewServiceHelper;
import com.cyrozo.ServiceHelper;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;
import com.utils.ActionListener;
import com.utils.Const;
import com.utils.FileUtils;
import com.utils.MyPrefrance;
import com.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements ActionListener for per-row download actions, but those four callbacks are empty here.
 * Download state reaches the adapter through fetchListener and through the group query in
 * onResume.
 */
public class FullScreenVideoActivity extends BaseActivity implements ActionListener {
    private TextView txtTitle;
    private Toolbar toolbar;
    private RecyclerView recyclerVideos;
    /**
     * The same list object is handed to the adapter in init(). setData and the paging callbacks
     * change it in place and then notify the adapter, and Const.CurrantPos is used as an index
     * into it.
     */
    private ArrayList<VideosModel> arrFullScreenVideoList = new ArrayList<>();
    private VideoListAdapter mAdapter;
    int startPosition = 0;
    /**
     * Source-screen code read from extra_is_from_popular in setData. It is still -1 when init()
     * builds the adapter, which is why setData later calls mAdapter.setIdentifyer. It also decides
     * whether getVideos pages through search or plain lists, and whether paging state is read at
     * all.
     */
    private int identifyer = -1;
    private ImageView imgTip;
    /**
     * The pending view-count poll is held as a handler and runnable pair. Both are null when no
     * poll is pending, and they are always cleared together so that a later cancel targets only
     * the latest runnable.
     */
    private Handler handlerForViewApi = null;
    private Runnable runnableForViewApi = null;

    private ConstraintLayout clError, clTip;
    /**
     * Set before a page request and cleared in both API callbacks, so the scroll listener cannot
     * start a second request while one is still in flight.
     */
    private boolean isLoading = false;
    /**
     * Last page loaded. It is increased before each request and rolled back on failure, so a
     * failed page is asked for again on the next trigger.
     */
    private int page = 1;
    /**
     * Total page count from the last API reply, and paging continues only while it is greater than
     * page. For example, with 45 items and a limit of 20, ceil(45 / 20.0) = 3.
     */
    private int threshol = 0;


    /**
     * Sentinels passed to mAdapter.update for every event except onProgress, which is the only
     * event that carries a real ETA and byte rate.
     */
    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0;
    private static final long UNKNOWN_REMAINING_TIME = -1;
    private static final int GROUP_ID = "listGroup".hashCode();
    private boolean isAds = false;
    /**
     * Query text for search paging. It stays empty unless the intent carries extra_search_value.
     */
    private String searchedResult = "";
    private TextView txtError;
    private Button btnSendReport;
    /**
     * Controls the report sheet. Its state callback pauses and resumes playback, and onBackPressed
     * checks its state first.
     */
    private BottomSheetBehavior<ConstraintLayout> btmsheetReport;

    private RadioGroup radioGroupReport;
    private EditText edtMessageReport;

    /**
     * Comes from extra_video_indentifyer and stays 0 when there are no extras. It is passed to the
     * adapter and GetVideoList, and it picks the token in submitReport.
     */
    private int videoIdentifyer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later, content is drawn under a transparent status bar. init() then
        // pushes the toolbar down by the status bar height so it stays clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }


        setContentView(R.layout.activity_full_screen_video);
        // get the value of identifize
        Bundle bundle = getIntent().getExtras();
        // Must be read before init(), because init() passes videoIdentifyer to the adapter
        // constructor.
        if (bundle != null){
            videoIdentifyer = bundle.getInt("extra_video_indentifyer");
        }
        // The order matters. setData notifies mAdapter and scrolls recyclerVideos, and both of
        // those are created in init().
        init();
        setData();
        recyclerVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Runs on every scroll step. It tracks the row in view, switches playback between
            // video and ad rows, and triggers loading of the next page.
            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager set in init().
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns NO_POSITION while no row is fully on screen. That case fails both tests
                // below, so it falls into the last branch and hides the toolbar.
                final int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // This branch covers only plain and featured video rows. The size check keeps the
                // get() call inside the list.
                if (lastPosition != RecyclerView.NO_POSITION && arrFullScreenVideoList.size() > lastPosition && (arrFullScreenVideoList.get(lastPosition).getItemType() == Const.ITEM || arrFullScreenVideoList.get(lastPosition).getItemType() == Const.FEATURE_VIDEO)) {
                    // dont display Ad
                    txtTitle.setText(arrFullScreenVideoList.get(lastPosition).getTitle());
                    // Const.CurrantPos is shared state. It is read by the report button, the
                    // view-count poll and every fetchListener callback.
                    Const.CurrantPos = lastPosition;
                    if (arrFullScreenVideoList.size() > lastPosition) {
                        txtTitle.setText(arrFullScreenVideoList.get(lastPosition).getTitle());
                    }
                    try {
                        // onScrollStateIdle picks and starts the most visible row, and
                        // checkForViewApi restarts the view poll for Const.CurrantPos. Any
                        // exception from either is caught here, so scrolling carries on.
                        onScrollStateIdle();
                        checkForViewApi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (lastPosition != RecyclerView.NO_POSITION && arrFullScreenVideoList.get(lastPosition).getItemType() == Const.ADS_INSTALL || lastPosition != RecyclerView.NO_POSITION && arrFullScreenVideoList.get(lastPosition).getItemType() == Const.SMALL_BANNER_AD) {
                    // if ad display stop video
                    JZVideoPlayer.goOnPlayOnPause();
                    // Ad rows pause playback, show "Ad" as the title and keep the toolbar visible.
                    // Const.CurrantPos still moves to the ad row, which makes the fetchListener
                    // callbacks skip their adapter updates.
                    txtTitle.setText("Ad");
                    toolbar.setVisibility(View.VISIBLE);
                    Const.CurrantPos = lastPosition;
                } else {

                    // Reached mid-swipe, and also for any row type not matched above.
                    toolbar.setVisibility(View.GONE);
                }
                // Uses equality, so the next page is requested only when the last fully visible
                // row is exactly third from the end. For example, with 20 rows that is position
                // 17. The request also needs threshol greater than page, and no load already
                // running.
                if (arrFullScreenVideoList.size() - 3 == lastPosition && !isLoading && threshol > page) {
                    isLoading = true;
                    getVideos();
                }
            }
        });
        // When a row scrolls off, this releases all players if that row contains the current
        // first-floor player and it is playing.
        recyclerVideos.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View view) {

                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View view) {
                        View jzVideoPlayerStandard = view.findViewById(R.id.videoPlayer);
                        if (jzVideoPlayerStandard != null) {
                            ViewGroup videoPlayer = (ViewGroup) jzVideoPlayerStandard;
                            if (JZVideoPlayerManager.getFirstFloor() != null) {
                                JZVideoPlayer jzVideoPlayer = JZVideoPlayerManager.getFirstFloor();
                                // Checks whether the active player is a direct child of this row's
                                // videoPlayer view, so rows that never held it are ignored.
                                if (videoPlayer.indexOfChild(jzVideoPlayer) != -1) {
                                    if (jzVideoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                                        JZVideoPlayer.releaseAllVideos();
                                    }
                                }
                            }
                        }
                    }
                });
        // Checks the input in order (a selected type, then non-empty text) before it builds and
        // sends the report.
        btnSendReport.setOnClickListener(view -> {
            int mRadioGroupID = radioGroupReport.getCheckedRadioButtonId();
            String mEdtReport = edtMessageReport.getText().toString().trim();
            // The stream id comes from the row at Const.CurrantPos, so the report targets
            // whichever row was last settled on while scrolling.
            String mStreemId = arrFullScreenVideoList.get(Const.CurrantPos).getId();
            // getCheckedRadioButtonId returns -1 when nothing is checked. Otherwise it returns the
            // report-type id set on the button in init().
            if (mRadioGroupID == -1) {
                Utils.Instance().showToast(FullScreenVideoActivity.this, "Please select any report type");
            } else if (mEdtReport.equals("")) {
                edtMessageReport.requestFocus();
                edtMessageReport.setError("Required");
            } else {
                String androidVersion = Build.VERSION.RELEASE;
                // Adds three blank lines and then the app version, Android release and device name
                // to the user's message.
                mEdtReport = mEdtReport + "\n\n\n(Ver : 2.2.5\nOS : " + androidVersion + "\nDEVICE : " + Utils.getDeviceName() + ")";
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard first. Otherwise it would stay open after the sheet closes.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                submitReport(mRadioGroupID, mStreemId, mEdtReport);
                try {
                    // Hiding the sheet triggers the STATE_HIDDEN branch of its callback. That
                    // branch clears the field error and resumes playback.
                    btmsheetReport.setState(BottomSheetBehavior.STATE_HIDDEN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // onResume and onPause use this same shared fetch field. The catch lets the screen
            // open even if creation throws.
            ApplicationClass.getInstance().fetch = Fetch.Impl.getInstance(ApplicationClass.getInstance().fetchConfiguration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views, attaches the adapter to the list, builds one radio button per report type
     * and sets up the report bottom sheet.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        int statusBarHeight = Utils.Instance().getStatusBarHeight(this);
        // Sets the toolbar's top margin to the status bar height, passed through pxToDp, so it
        // sits below the transparent status bar set in onCreate.
        Utils.Instance().setMargins(this, toolbar, 0, Utils.Instance().pxToDp(statusBarHeight), 0, 0);
        // Draws the toolbar above the full-screen list rows.
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtTitle = findViewById(R.id.txtTitle);
        recyclerVideos = findViewById(R.id.recyclerVideos);
        // identifyer is still -1 here, and setData corrects it later through setIdentifyer.
        mAdapter = new VideoListAdapter(this, arrFullScreenVideoList, videoIdentifyer, this, identifyer, recyclerVideos);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerVideos.setLayoutManager(mLayoutManager);
        recyclerVideos.setItemAnimator(new DefaultItemAnimator());
        recyclerVideos.setAdapter(mAdapter);
        imgTip = findViewById(R.id.imgTip);
        clError = findViewById(R.id.clError);
        clError.setVisibility(View.GONE);
        clTip = findViewById(R.id.clTip);
        txtTitle = findViewById(R.id.txtTitle);
        txtError = findViewById(R.id.txtError);
        btnSendReport = findViewById(R.id.btnSendReport);

        edtMessageReport = findViewById(R.id.edtMessageReport);
        radioGroupReport = findViewById(R.id.radioGroupReport);
        // Copies the report types from the singleton, so this loop works on its own list.
        ArrayList<ReportModel> arrReport = new ArrayList<>(DataHalperSingleton.Instance().getArrReport());

        for (int i = 0; i < arrReport.size(); i++) {
            // Converts 17 dp to pixels using the system display density. For example, a density of
            // 2.0 gives 34 px of top and bottom padding.
            int paddingPx = (int) (17 * Resources.getSystem().getDisplayMetrics().density);
            RadioButton radioButtonReport = new RadioButton(this);
            // The view id is the report type's id. getCheckedRadioButtonId returns it later, and
            // it is sent as report_id. The ids must be numeric strings, or parseInt throws.
            radioButtonReport.setId(Integer.parseInt(arrReport.get(i).getId()));
            radioButtonReport.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT));
            radioButtonReport.setText(arrReport.get(i).getName());
            radioButtonReport.setPadding(0, paddingPx, 0, paddingPx);
            radioButtonReport.setTextColor(Color.parseColor("#000000"));

            // Both states get the same tint, so a disabled button looks the same as an enabled
            // one.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, //disabled
                            new int[]{android.R.attr.state_enabled} //enabled
                    }, new int[]{
                    Color.parseColor("#FE325E"), //disabled
                    Color.parseColor("#FE325E") //enabled
            }
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                radioButtonReport.setButtonTintList(colorStateList);//set the color tint list
            }

            // This call runs after the setTextColor above, so this colour is the one that shows.
            radioButtonReport.setTextColor(Color.parseColor("#787878"));
            radioButtonReport.setHighlightColor(Color.parseColor("#000000"));
            // The first option is checked by default and its id is kept in firstReportId, so a
            // freshly opened sheet passes the "select a type" check.
            if (i == 0) {
                firstReportId = Integer.parseInt(arrReport.get(i).getId());
                radioButtonReport.setChecked(true);
            }
            radioGroupReport.addView(radioButtonReport);

        }

        ConstraintLayout reportLayout = findViewById(R.id.clReportDialog);
        // setSkipCollapsed makes a hide go straight to STATE_HIDDEN. The sheet starts hidden
        // before the callback is attached, so this first hide does not resume playback.
        btmsheetReport = BottomSheetBehavior.from(reportLayout);
        btmsheetReport.setSkipCollapsed(true);
        btmsheetReport.setState(BottomSheetBehavior.STATE_HIDDEN);
        btmsheetReport.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {

                // Expanding the sheet pauses playback, and hiding it clears the error and resumes
                // playback. The collapsed state is ignored.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // pause the video while the report sheet is open
                        JZVideoPlayer.goOnPlayOnPause();
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        edtMessageReport.setError(null);
                        JZVideoPlayer.goOnPlayOnResume();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {

            }
        });
    }

    /**
     * Makes the tip image visible and slides the tip layout up by 300 px over one second. It then
     * saves a preference, and the preference makes checkPos skip the tip from then on.
     */
    private void animation() {

        imgTip.setVisibility(View.VISIBLE);

        // TranslateAnimation takes absolute deltas in pixels, so the tip moves 300 px up whatever
        // the screen density. With setFillAfter it stays at the end position.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -300f);
        animation.setDuration(1000);
        animation.setRepeatCount(0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        clTip.startAnimation(animation);

        // After this flag is saved, checkPos no longer calls startAnimation.
        MyPrefrance.Instance().putPref(MyPrefrance.Instance().IS_ANIMATION, true);
        MyPrefrance.Instance().savePref();
    }

    /**
     * Loads the starting list, position and paging state from the intent extras. It then refreshes
     * the adapter and jumps to the chosen row.
     */
    private void setData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // startPosition is the row to open at. Position 0 needs no scroll.
            startPosition = bundle.getInt("extra_pos", 0);
            identifyer = bundle.getInt("extra_is_from_popular");
            arrFullScreenVideoList.clear();
            // The intent must carry extra_vide_array. The list is cleared first, so a repeated
            // call replaces the rows instead of adding to them.
            arrFullScreenVideoList.addAll((ArrayList<VideosModel>) bundle.get("extra_vide_array"));
            if (bundle.containsKey("extra_search_value")) {
                searchedResult = bundle.getString("extra_search_value");
            }
            // The saved-videos screen reads no paging extras, so threshol stays 0. Since page
            // starts at 1, the check threshol > page is never true and no more pages load.
            if (identifyer != Const.FRAGMENT_SAVED_ID) {
                threshol = bundle.getInt("EXTRA_THRESHOL");
                page = bundle.getInt("EXTRA_PAGE");
            }
            // Notifies the adapter before scrolling, so that the target position exists in the
            // adapter.
            mAdapter.notifyDataSetChanged();
            if (startPosition != 0) {
                recyclerVideos.scrollToPosition(startPosition);
            }
            mAdapter.setIdentifyer(identifyer);
        }
    }

    /**
     * Cancels any pending view poll and starts a new one for the player in the row at
     * Const.CurrantPos.
     */
    private void checkForViewApi() {
        // Returns null when that row has no bound holder. In that case holder.itemView throws, and
        // the try in the scroll listener absorbs it.
        RecyclerView.ViewHolder holder = recyclerVideos.findViewHolderForAdapterPosition(Const.CurrantPos);
        View view = holder.itemView;
        if (view != null) {
            JZVideoPlayer player = view.findViewById(R.id.videoPlayer);
            // Cancelling first means that only one poll runs at a time, whatever row was being
            // watched before.
            if (handlerForViewApi != null && runnableForViewApi != null) {
                handlerForViewApi.removeCallbacks(runnableForViewApi);
                handlerForViewApi = null;
                runnableForViewApi = null;
            }
            checkPos(player);
        }
    }

    /**
     * Polls the player's position every 100 ms. It shows the tip once, early on, and records a
     * view after five seconds of playback.
     */
    private void checkPos(JZVideoPlayer player) {
        handlerForViewApi = new Handler();
        runnableForViewApi = new Runnable() {
            @Override
            public void run() {
                // Reads the position on each tick, so seeking or a restart changes what the next
                // tick sees.
                long current = player.getCurrentPositionWhenPlaying();
                // This window is as wide as the poll interval. The saved preference stops the tip
                // from repeating once animation() has run.
                if (current > 500 && current < 600) {
                    if (!MyPrefrance.Instance().getBooleanPref(MyPrefrance.Instance().IS_ANIMATION)) {
                        startAnimation();
                    }
                }
                // Past five seconds, it sends view type 1 for the row at Const.CurrantPos as it is
                // at that moment, not when the poll started. It then clears the poll fields.
                if (current > 5000) {
                    if (arrFullScreenVideoList != null && arrFullScreenVideoList.size() > 0) {
                        VideoDataApi.Instance().videoDataApi(1, arrFullScreenVideoList.get(Const.CurrantPos).getId(), null);
                        handlerForViewApi.removeCallbacks(runnableForViewApi);
                        handlerForViewApi = null;
                        runnableForViewApi = null;
                    }
                } else {
                    // Each tick builds a new handler and runnable through recursion and stores
                    // them in the fields. checkForViewApi and onPause therefore always cancel the
                    // latest one.
                    checkPos(player);
                }
            }
        };
        // onResume re-posts whatever runnable these fields hold when the screen comes back.
        handlerForViewApi.postDelayed(runnableForViewApi, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.menu_report:
                // Expanding the sheet pauses the video through the sheet callback set in init().
                btmsheetReport.setState(BottomSheetBehavior.STATE_EXPANDED);

                return true;
            case R.id.menu_share:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Best fullscreen video status.\nDownload now.\n" + "http://share.example/app");
                startActivity(Intent.createChooser(shareIntent, "choose one"));
                return true;
            case R.id.menu_rate:
                Uri uri = Uri.parse("market://details?id=com.example.player");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack. MULTIPLE_TASK with
                // NEW_DOCUMENT opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // If no app can handle the market: scheme, the same listing opens over HTTP
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.player")));
                }
                // Saved whether the store or the browser opened, as soon as the intent is started.
                MyPrefrance.Instance().putPref("rate_is_never", true);
                MyPrefrance.Instance().savePref();
                return true;
            case R.id.menu_feedback:
                Intent i = new Intent(this, FeedbackActivity.class);
                startActivity(i);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open report sheet. Only a second back leaves the screen.
        if (btmsheetReport.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            btmsheetReport.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
            try {
                // Releases the players after leaving, so playback does not continue once the
                // screen is gone.
                JZVideoPlayer.releaseAllVideos();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * For each visible row, this works out the percentage of its height inside the list's visible
     * rect. It then starts the row with the largest share, if that row is not already playing.
     * Nothing happens while isAds is true.
     */
    private void onScrollStateIdle() {
        if (!isAds) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerVideos.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            Rect globalR = new Rect();
            recyclerVideos.getGlobalVisibleRect(globalR);

            HashMap<Integer, Integer> percentages = new HashMap<>();

            for (int i = first; i <= last; i++) {

                Rect r = new Rect();
                View view = layoutManager.findViewByPosition(i);
                // If any visible position has no view yet, the whole pass is dropped and no row is
                // started.
                if (view == null) {
                    return;
                }
                view.getGlobalVisibleRect(r);

                int percentFirst = 0;

                // A row reaching the list's bottom counts from its top to the list bottom. Any
                // other row counts from the list top to its bottom. For example, a 1000 px row
                // with its top at 400 and the list bottom at 1000 gives (1000 - 400) * 100 / 1000
                // = 60.
                if (r.bottom >= globalR.bottom) {
                    percentFirst = ((globalR.bottom - r.top) * 100) / layoutManager.findViewByPosition(i).getHeight();
                } else {
                    percentFirst = ((r.bottom - globalR.top) * 100) / layoutManager.findViewByPosition(i).getHeight();
                }


                // The second formula can go over 100 for a row fully inside the list, so the value
                // is capped at 100.
                if (percentFirst > 100) {
                    percentFirst = 100;
                }

                percentages.put(i, percentFirst);
            }

            if (percentages.size() > 0) {
                int maxValue = Collections.max(percentages.values());

                // On a tie, the last matching entry in HashMap order wins. That order is not
                // specified, so any of the tied rows may be chosen.
                for (Map.Entry<Integer,Integer> entry : percentages.entrySet()){
                    if (entry.getValue().intValue() == maxValue){
                        System.out.println(entry.getKey());
                        first = entry.getKey();
                    }
                }

                // findViewHolderForAdapterPosition returns null for a row with no bound holder,
                // and holder.itemView then throws into the scroll listener's catch.
                RecyclerView.ViewHolder holder = recyclerVideos.findViewHolderForAdapterPosition(first);
                View view = holder.itemView;
                if (view != null) {
                    JZVideoPlayerStandard player = view.findViewById(R.id.videoPlayer);
                    if (player != null) {
                        // Starting only a row that is not already playing keeps repeated scroll
                        // events from restarting the same video.
                        if (player.currentState != JZVideoPlayerStandard.CURRENT_STATE_PLAYING) {
                            player.startVideo();
                            // Keeps the thumbnail visible until progress reaches 1, then hides it,
                            // so no blank frame shows before the first frame.
                            player.OnUpdateValueDelegate(new JZVideoPlayerStandard.OnUpdateProgress() {
                                @Override
                                public void onUpdateValue(int progress) {
                                    if (progress < 1) {
                                        player.setThumbUiVisiblity(View.VISIBLE);
                                    } else {
                                        player.setThumbUiVisiblity(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onComplate() {
                                }
                            });
                            // Shows the toolbar while the player's bottom controls are shown, and
                            // hides it when they hide.
                            player.setOnToggleBottomViewLister(new JZVideoPlayerStandard.ToggelBottomViewTimer() {
                                @Override
                                public void onTimeChange(boolean show) {
                                    if (show) {
                                        toolbar.setVisibility(View.VISIBLE);
                                    } else {
                                        toolbar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The listener is removed, the view-count poll stopped and all players are released
            // when paused. onResume attaches the listener and restarts the poll, so progress
            // events do not build up while the screen is hidden.
            ApplicationClass.getInstance().fetch.removeListener(fetchListener);
            if (handlerForViewApi != null) handlerForViewApi.removeCallbacks(runnableForViewApi);
            JZVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-posts the stored poll runnable, which onPause only removed, so an unfinished view
        // count carries on.
        if (handlerForViewApi != null) handlerForViewApi.postDelayed(runnableForViewApi, 100);
        // Attaches the listener and matches the adapter to downloads already in the group.
        // Completed downloads are skipped. Each other download is linked to the row in its "index"
        // extra, and one without that extra (default -1) is left out.
        ApplicationClass.getInstance().fetch.getDownloadsInGroup(ApplicationClass.GROUP_ID, new Func<List<Download>>() {
            @Override
            public void call(@NotNull List<Download> list) {

                for (int i = 0; i < list.size(); i++) {

                    if (list.get(i).getStatus() == Status.COMPLETED) {
                        continue;
                    }
                    int idx = list.get(i).getExtras().getInt("index", -1);
                    if (idx >= 0) {
                        mAdapter.addDownload(list.get(i), idx);
                    }
                }
            }
        }).addListener(fetchListener);
    }

    @Override
    public void onRetryDownload(int position) {

    }

    @Override
    public void onPauseDownload(int position) {

    }

    @Override
    public void onResumeDownload(int position) {

    }

    @Override
    public void onRemoveDownload(int position) {

    }

    /**
     * Each callback does nothing while the row at Const.CurrantPos is an ad. Otherwise it passes
     * the download to the adapter, so events that arrive while an ad row is current are dropped.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {
        @Override
        public void onAdded(@NotNull Download download) {

            // The new download is linked to Const.CurrantPos, the row on screen when the Fetch add
            // event arrives.
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                mAdapter.addDownload(download, Const.CurrantPos);
            }

        }

        @Override
        public void onCancelled(@NotNull Download download) {
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                mAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            }

        }

        @Override
        public void onCompleted(@NotNull final Download download) {
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                // A file that exists but is 0 or 1 bytes long gets no scan, adapter update, toast
                // or broadcast.
                if (new File(download.getFile()).exists() && new File(download.getFile()).length() <= 1) {
                } else {
                    FileUtils.scanFile(FullScreenVideoActivity.this, new File(download.getFile()));
                    // The 200 ms delay runs the update, toast, broadcast and view-data call after
                    // the scan has been requested.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
                            Utils.Instance().showToast(FullScreenVideoActivity.this, "Download completed");
                            // refresh the saved list
                            Intent intent = new Intent("brodcast_refrash_saved_list");
                            LocalBroadcastManager.getInstance(FullScreenVideoActivity.this).sendBroadcast(intent);
                            // Sends view-data type 0 for the row named by the download's "index"
                            // extra, parsed from a string. The poll in checkPos sends type 1.
                            VideoDataApi.Instance().videoDataApi(0, arrFullScreenVideoList.get(Integer.parseInt(download.getExtras().getMap().get("index"))).getId(), null);
                        }
                    }, 200);
                }
            }
        }

        @Override
        public void onDeleted(@NotNull Download download) {
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                mAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            }

        }

        @Override
        public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            super.onError(download, error, throwable);
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                mAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            }

        }

        @Override
        public void onPaused(@NotNull Download download) {
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                mAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            }

        }

        @Override
        public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {

            // This is the only callback that passes the real ETA and byte rate on to the adapter.
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                mAdapter.update(download, etaInMilliSeconds, downloadedBytesPerSecond);
            }
        }

        @Override
        public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                mAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            }

        }

        @Override
        public void onRemoved(@NotNull Download download) {
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                mAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            }

        }

        @Override
        public void onResumed(@NotNull Download download) {
            if (arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.ADS_INSTALL || arrFullScreenVideoList.get(Const.CurrantPos).getItemType() == Const.SMALL_BANNER_AD) {

            } else {
                mAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            }

        }
    };

    /**
     * Runs the tip three times, at 0, 1.5 and 3 seconds. Each run slides the tip layout up and
     * fades out the image over 700 ms.
     */
    private void startAnimation() {
        animation();
        imageGone();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animation();
                imageGone();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation();
                        imageGone();
                    }
                }, 1500);
            }
        }, 1500);

    }

    /**
     * The 700 ms fade fits inside the 1.5 s gap before startAnimation runs the tip again.
     */
    private void imageGone() {
        Utils.fadeOutAndHideView(imgTip, 700);
    }

    // identifiers 10, 12 and 13 page through search results
    private void getVideos() {
        // Every other source screen pages through the plain list API.
        if (identifyer != Const.FROM_SEARCH_VIDEO_LIST && identifyer != Const.FROM_CATEGORY_SEARCH && identifyer != Const.FROM_LANG_SEARCH) {
            getDataFromVideosApi();
        } else {
            getDataBySearchValue();
        }
    }

    /**
     * Requests the next page from the list API. On success it appends the rows and redraws only
     * the inserted range. On failure it shows the error panel.
     */
    private void getDataFromVideosApi() {
        isLoading = true;
        // page is increased before the request, so the callbacks see the page that was asked for.
        page = page + 1;
        GetVideoList.Instance().getVideoList(videoIdentifyer, identifyer, page,
                Const.MOBILE_LIST_DATA_LIMIT, new GetVideoList.ApiDelegate<VideosModel>() {
                    @Override

                    public void OnFailure(String mFailureMassege) {
                        isLoading = false;
                        // Rolling back lets the same page be asked for again when the trigger row
                        // is reached next time.
                        page = page - 1;
                        clError.setVisibility(View.VISIBLE);
                        // Errors whose message contains "Connection" are shown as "No internet".
                        // Any other message is shown as it is.
                        if (mFailureMassege.contains("Connection")) {
                            txtError.setText("No internet");
                        } else {
                            txtError.setText(mFailureMassege);
                        }
                    }

                    @Override
                    public void OnSuccsess(ArrayList<VideosModel> modelList, int total_item) {
                        isLoading = false;
                        clError.setVisibility(View.GONE);
                        // Recomputed from every reply. For example, 45 items with a limit of 20
                        // gives ceil(2.25) = 3 pages.
                        threshol = (int) Math.ceil(Float.parseFloat(String.valueOf(total_item)) / Const.MOBILE_LIST_DATA_LIMIT);
                        // The old size is where the new rows start, so only the appended range is
                        // notified.
                        int positionStart = arrFullScreenVideoList.size();
                        arrFullScreenVideoList.addAll(modelList);
                        mAdapter.notifyItemRangeInserted(positionStart, modelList.size());
                        if (page == 1) {
                            txtTitle.setText(arrFullScreenVideoList.get(0).getTitle());
                        }
                    }
                });
    }

    /**
     * Same flow as getDataFromVideosApi, but it calls the search endpoint with searchedResult.
     */
    private void getDataBySearchValue() {
        isLoading = true;
        page = page + 1;

        // Two empty strings are passed in before the query, and the other arguments match the
        // plain list call.
        GetVideoList.Instance().getVideoListBySearched(videoIdentifyer, identifyer, "", "", searchedResult, page,
                Const.MOBILE_LIST_DATA_LIMIT, new GetVideoList.ApiDelegate<VideosModel>() {
                    @Override
                    public void OnFailure(String mFailureMassege) {
                        isLoading = false;
                        page = page - 1;
                        clError.setVisibility(View.VISIBLE);
                        if (mFailureMassege.contains("Connection")) {
                            txtError.setText("No internet");
                        } else {
                            txtError.setText(mFailureMassege);
                        }
                    }

                    @Override
                    public void OnSuccsess(ArrayList<VideosModel> modelList, int total_item) {
                        isLoading = false;
                        clError.setVisibility(View.GONE);
                        threshol = (int) Math.ceil(Float.parseFloat(String.valueOf(total_item)) / Const.MOBILE_LIST_DATA_LIMIT);
                        int positionStart = arrFullScreenVideoList.size();
                        arrFullScreenVideoList.addAll(modelList);
                        mAdapter.notifyItemRangeInserted(positionStart, modelList.size());
                        if (page == 1) {
                            txtTitle.setText(arrFullScreenVideoList.get(0).getTitle());
                        }
                    }
                });
    }

    /**
     * Holds the id of the option checked by default in init().
     */
    int firstReportId = 0;

    /**
     * Sends the report for one row as a form map with the report type id. It shows a toast for
     * success, for a false status and for any failure.
     */
    private void submitReport(int report_id, String stream_id, String txtReport) {
        Map<String, String> map = new HashMap<>();
        // videoIdentifyer picks which of the two tokens goes with the report.
        map.put("token", videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS ? ServiceHelper.show() : ServiceHelper.getLansToken());

        map.put("main_id", stream_id);
        map.put("message", txtReport);

        Retrofit retrofit = NewServiceHelper.Instance().getRetro();
        NewServiceHelper.CommanApiService commanApiService = retrofit.create(NewServiceHelper.CommanApiService.class);
        // The report type id goes to the service as a string, separate from the form map.
        Call<ResponseBody> retrofitBeanCall = commanApiService.getReports(String.valueOf(report_id), map);
        retrofitBeanCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Utils.Instance().showToast(FullScreenVideoActivity.this, "Something want wrong please try again later");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String jsonResponse = "";
                    try {
                        // The body is read once, into a string, before parsing.
                        jsonResponse = response.body().string();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An IOException while reading leaves an empty string. The JSONObject parse
                    // then throws, and the outer catch shows the error toast.
                    if (jsonResponse != null) {
                        JSONObject jsonResults = new JSONObject(jsonResponse);
                        // optBoolean returns false when status is missing or not a boolean, so
                        // such replies show the failure toast.
                        if (jsonResults.optBoolean("status")) {
                            Utils.Instance().showToast(FullScreenVideoActivity.this, "Report submitted");
                        } else {
                            Utils.Instance().showToast(FullScreenVideoActivity.this, "Something want wrong please try again later");
                        }
                    }
                } catch (Exception e) {
                    Utils.Instance().showToast(FullScreenVideoActivity.this, "Something want wrong please try again later");
                }
            }
        });

    }
}
