/*
 * The checked radio button picks the family for every button. On create it starts
 * BackgroundService and fills the search tags of both families. The full-screen tags come from the
 * list preloaded in DataHalperSingleton, and the landscape tags come from a fetched first home
 * page. Videos reuses that preloaded list for the full-screen family if it has one, and fetches
 * page 1 otherwise. FullScreenVideoActivity then gets the list, page 1 and a page count.
 */
package com.galvevel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.model.DataHalperSingleton;
import com.model.VideosModel;
import com.services.BackgroundService;
import com.talnoRo.GetVideoList;
import com.utils.Const;
import com.utils.Utils;

import java.util.ArrayList;

/**
 * Main screen: picks the video family (full-screen or landscape) and opens its videos, search or
 * upload, or the language choice.
 */
public class ScreenSelactionActivity extends AppCompatActivity implements View.OnClickListener {

    private RadioGroup rgFamily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_selaction);
        rgFamily = findViewById(R.id.rgFamily);
        findViewById(R.id.btnVideos).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.btnUpload).setOnClickListener(this);
        findViewById(R.id.btnLanguages).setOnClickListener(this);
        // Cleans up unfinished downloads when the task is removed.
        startService(new Intent(this, BackgroundService.class));
        // fillTags returns at once when the list is null or tags are already filled, so this adds
        // nothing without a preload.
        fillTags(Const.IS_FULLSCREEN_VIDEOS, DataHalperSingleton.Instance().getArrVideos());
        // The splash preloads no landscape videos, so that family's tags come from its home list.
        if (Const.arrLandscapeKeys.isEmpty()) {
            // Page 1 of the home list, up to MOBILE_LIST_DATA_LIMIT items; here only its tags are
            // used.
            GetVideoList.Instance().getVideoList(Const.LANDSCAPE_VIDEOS, Const.FRAGMENT_HOME_ID, 1, Const.MOBILE_LIST_DATA_LIMIT, new GetVideoList.ApiDelegate<VideosModel>() {
                @Override
                public void OnSuccsess(ArrayList<VideosModel> list, int totalRecords) {
                    fillTags(Const.LANDSCAPE_VIDEOS, list);
                }

                @Override
                public void OnFailure(String msg) {
                    // The search screen then shows its trending row alone.
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Any checked id other than rbLandscape, or none at all, means full-screen.
        final int family = rgFamily.getCheckedRadioButtonId() == R.id.rbLandscape ? Const.LANDSCAPE_VIDEOS : Const.IS_FULLSCREEN_VIDEOS;
        Intent intent;
        if (v.getId() == R.id.btnVideos) {
            ArrayList<VideosModel> arrPreloaded = DataHalperSingleton.Instance().getArrVideos();
            // Only the full-screen family has a preload. An empty one, as IntroActivity leaves
            // after a language change, falls through to a fresh fetch.
            if (family == Const.IS_FULLSCREEN_VIDEOS && arrPreloaded != null && arrPreloaded.size() > 0) {
                // The splash keeps no total: a full first page means a next one may follow.
                int count = 0;
                for (VideosModel model : arrPreloaded) {
                    // Install-ad rows are not videos, so they are left out of the count.
                    if (model.getItemType() != Const.ADS_INSTALL) count++;
                }
                // A threshold of 2 allows one more page. With a limit of 10, ten videos plus two
                // ads count 10 and give 2, while nine videos give 1.
                openVideos(family, arrPreloaded, count >= Const.MOBILE_LIST_DATA_LIMIT ? 2 : 1);
                return;
            }
            GetVideoList.Instance().getVideoList(family, Const.FRAGMENT_HOME_ID, 1, Const.MOBILE_LIST_DATA_LIMIT, new GetVideoList.ApiDelegate<VideosModel>() {
                @Override
                public void OnSuccsess(ArrayList<VideosModel> list, int totalRecords) {
                    // Also fills the tags of a family whose earlier fetch failed; filled tags are
                    // left alone.
                    fillTags(family, list);
                    // The page count is totalRecords over the page size, rounded up. 45 records at
                    // 20 per page give 3, and 0 records give 0.
                    openVideos(family, list, (int) Math.ceil(totalRecords / (float) Const.MOBILE_LIST_DATA_LIMIT));
                }

                @Override
                public void OnFailure(String msg) {
                    Utils.Instance().showToast(ScreenSelactionActivity.this, msg);
                }
            });
            // Returns because openVideos starts its activity from the callback, not through the
            // shared code below.
            return;
        } else if (v.getId() == R.id.btnSearch) {
            intent = new Intent(this, SearchActivity.class);
        } else if (v.getId() == R.id.btnUpload) {
            intent = new Intent(this, UploadVideoActivity.class);
        } else {
            intent = new Intent(this, IntroActivity.class);
        }
        intent.putExtra("extra_video_indentifyer", family);
        startActivity(intent);
    }

    /**
     * The list goes as a Serializable extra with page 1 and the home fragment id. threshol is
     * passed as EXTRA_THRESHOL.
     */
    private void openVideos(int family, ArrayList<VideosModel> list, int threshol) {
        Intent intent = new Intent(this, FullScreenVideoActivity.class);
        intent.putExtra("extra_vide_array", list);
        intent.putExtra("extra_is_from_popular", Const.FRAGMENT_HOME_ID);
        intent.putExtra("extra_video_indentifyer", family);
        intent.putExtra("EXTRA_PAGE", 1);
        intent.putExtra("EXTRA_THRESHOL", threshol);
        startActivity(intent);
    }

    /**
     * Gives the search screen one row per tag of the loaded videos (tag and name alike, as "watch
     * more" searches by the row's name); tags it already shows are left out.
     */
    private static void fillTags(int family, ArrayList<VideosModel> list) {
        // These lists are static fields of Const, so the search screen sees what is added here; a
        // tag goes into arrTags and arrNames together, so the same index in both lists names the
        // same tag.
        ArrayList<String> arrTags = family == Const.IS_FULLSCREEN_VIDEOS ? Const.arrFullScreenTags : Const.arrLandscapeTags;
        ArrayList<String> arrNames = family == Const.IS_FULLSCREEN_VIDEOS ? Const.arrFullScreenNames : Const.arrLandscapeNames;
        ArrayList<String> arrKeys = family == Const.IS_FULLSCREEN_VIDEOS ? Const.arrFullScreenKeys : Const.arrLandscapeKeys;
        // A family's tags are filled once, so a list that already holds tags is left as it is.
        if (list == null || arrTags.size() > 0) return;
        for (VideosModel model : list) {
            if (model.getTags() == null) continue;
            // Tags come as one comma-separated string, so " dance, ,Music" yields "dance" and
            // "Music" with the blank piece dropped. A tag met again in a later video is not added
            // twice.
            for (String tag : model.getTags().split(",")) {
                tag = tag.trim();
                if (!tag.isEmpty() && !arrTags.contains(tag) && !arrKeys.contains(tag)) {
                    arrTags.add(tag);
                    arrNames.add(tag);
                }
            }
        }
    }
}
