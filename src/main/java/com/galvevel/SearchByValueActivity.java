/*
 * Reads the search value, search kind, family and title from the intent extras, shows the title,
 * and asks GetVideoList for page 1 of matching videos. The results are added to the list the
 * adapter holds, and txtError shows either NO_DATA_FOUND or the failure message.
 */
package com.galvevel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.adapter.AdapterSearchTrending;
import com.model.VideosModel;
import com.talnoRo.GetVideoList;
import com.utils.Const;
import com.utils.Utils;

import java.util.ArrayList;

/**
 * Lists the videos found for a searched text, tag, category or language; a tap opens the video.
 */
public class SearchByValueActivity extends AppCompatActivity {

    private ArrayList<VideosModel> arrVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_value);
        Bundle extras = getIntent().getExtras();
        String value = extras.getString("extra_search_value");
        // When absent, the search kind defaults to FROM_SEARCH_VIDEO_LIST and the family to
        // full-screen.
        int identifyer = extras.getInt("extra_identifyer", Const.FROM_SEARCH_VIDEO_LIST);
        int videoIdentifyer = extras.getInt("extra_video_indentifyer", Const.IS_FULLSCREEN_VIDEOS);
        ((TextView) findViewById(R.id.txtTitle)).setText(extras.getString("extra_searched_image_title"));
        final TextView txtError = findViewById(R.id.txtError);
        RecyclerView recyclerVideos = findViewById(R.id.recyclerVideos);
        // The rows are AdapterSearchTrending's strip items, a quarter (fullscreen) or half
        // (landscape) of the width wide.
        recyclerVideos.setLayoutManager(new GridLayoutManager(this, videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS ? 4 : 2));
        final AdapterSearchTrending adapter = new AdapterSearchTrending(this, arrVideos, Utils.getScreenWidth(), videoIdentifyer);
        recyclerVideos.setAdapter(adapter);
        // Only page 1, up to MOBILE_LIST_DATA_LIMIT videos, is requested; no later page is loaded
        // here.
        GetVideoList.Instance().getVideoListBySearched(videoIdentifyer, identifyer, "", "", value, 1, Const.MOBILE_LIST_DATA_LIMIT, new GetVideoList.ApiDelegate<VideosModel>() {
            @Override
            public void OnSuccsess(ArrayList<VideosModel> list, int totalRecords) {
                // Added to the same list the adapter was built with, so notifyDataSetChanged is
                // enough to show the results.
                arrVideos.addAll(list);
                adapter.notifyDataSetChanged();
                // The text is set in every case but shows only when no videos were found.
                txtError.setText(Const.NO_DATA_FOUND);
                txtError.setVisibility(arrVideos.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void OnFailure(String msg) {
                // On failure the list is left as it was and the message is shown instead.
                txtError.setText(msg);
                txtError.setVisibility(View.VISIBLE);
            }
        });
    }
}
