/*
 * Shows the languages of one family in a three-column grid and saves the choice. arrSelected is
 * the singleton's own list for the family, and the copy taken at the start lets Next tell whether
 * the choice changed. A loaded list gets an "All" row first and is stored in the singleton for its
 * family before the grid shows it. Next saves the choice, and then goes back to the caller or, at
 * first start, opens the main screen.
 */
package com.galvevel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.adapter.LangSelectionAdapter;
import com.model.DataHalperSingleton;
import com.model.LangModel;
import com.model.VideosModel;
import com.talnoRo.GetLangList;
import com.utils.Const;
import com.utils.MyPrefrance;

import java.util.ArrayList;

/**
 * Language choice of one video family ("extra_video_indentifyer", full-screen when absent); the
 * choice is kept in DataHalperSingleton and saved for the next start.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // The presence of the extra, not its value, tells whether the main screen opened this one;
        // without it the full-screen family is shown and Next goes on to ScreenSelactionActivity.
        final boolean fromMain = getIntent().hasExtra("extra_video_indentifyer");
        final int identify = getIntent().getIntExtra("extra_video_indentifyer", Const.IS_FULLSCREEN_VIDEOS);
        final ArrayList<String> arrSelected = identify == Const.IS_FULLSCREEN_VIDEOS ? DataHalperSingleton.Instance().arrSelectedLangId : DataHalperSingleton.Instance().arrSelectedLandscapeLangId;
        // Taken before any pick so that Next can compare it with the current selection.
        final ArrayList<String> arrBefore = new ArrayList<>(arrSelected);
        final RecyclerView recyclerLang = findViewById(R.id.recyclerLang);
        recyclerLang.setLayoutManager(new GridLayoutManager(this, 3));
        final TextView txtError = findViewById(R.id.txtError);
        GetLangList.Instance().getLangList(identify, new GetLangList.ApiDelegate<LangModel>() {
            @Override
            public void OnSuccsess(ArrayList<LangModel> arrLang) {
                // The adapter expects the "all" row at position 0.
                LangModel all = new LangModel();
                all.setId(Const.ALL_LANG_ID);
                all.setName("All");
                arrLang.add(0, all);
                // Stored per family, so other screens read the same list, "All" row included.
                if (identify == Const.IS_FULLSCREEN_VIDEOS) {
                    DataHalperSingleton.Instance().setFullLangList(arrLang);
                } else {
                    DataHalperSingleton.Instance().setLandscapeLangList(arrLang);
                }
                recyclerLang.setAdapter(new LangSelectionAdapter(identify, IntroActivity.this, arrLang));
            }

            @Override
            public void OnFailure(String msg) {
                // The grid stays empty, and the message shows in txtError.
                txtError.setText(msg);
                txtError.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPrefrance.Instance().saveSelectedLangList();
                // The splash preloaded the full-screen list for the former choice; a changed
                // choice makes the main screen load it again.
                if (identify == Const.IS_FULLSCREEN_VIDEOS && !arrBefore.equals(arrSelected)) {
                    // An empty list makes ScreenSelactionActivity fetch the first page instead of
                    // reusing the preloaded one.
                    DataHalperSingleton.Instance().setArrVideos(new ArrayList<VideosModel>());
                }
                // When the main screen opened this one, finish alone returns there.
                if (!fromMain) {
                    startActivity(new Intent(IntroActivity.this, ScreenSelactionActivity.class));
                }
                finish();
            }
        });
    }
}
