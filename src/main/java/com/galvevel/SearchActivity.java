/*
 * Shows a video search screen for one kind of video, chosen by an integer extra, with two lists
 * that take turns on screen. One list holds suggestions from a local search database while the
 * typed text has matches, and the other holds tag rows. Each keystroke runs filterSearchData,
 * which cancels any pending background query and starts a new one; its result refills the
 * suggestion list, and checkReyclerView picks which list is shown. The tag rows live in static
 * collections in Const that outlive this screen: getPopularOneDay adds a "Trending today" row when
 * the shared map is empty, and getTagsData then fetches one tag at a time until the shared tag
 * list runs out.
 */
package com.galvevel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.DatabaseHandler.SearchDataBaseHandler;
import com.adapter.AdapterSearchTagsList;
import com.adapter.SearchSuggAdapter;
import com.model.VideosModel;
import com.talnoRo.GetVideoList;
import com.utils.Const;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity Class of Searching Tags..
 */
public class SearchActivity extends AppCompatActivity {

    private ImageView imgBack, imgClear;
    private EditText edtSearch;
    private RecyclerView recyclerSuggestion, recyclerViewTrandingTags;
    private SearchSuggAdapter suggAdapter;
    /**
     * Backing list shared with suggAdapter; it is cleared and refilled in place so the adapter
     * always sees the same object.
     */
    private ArrayList<VideosModel> arrSuggVideos = new ArrayList<>();
    protected SearchDataBaseHandler dbHandler;
    /**
     * Latest search query, kept so the next keystroke or an empty text can cancel it.
     */
    private AsyncTask<Void, Void, ArrayList<VideosModel>> asyncTask;
    /**
     * Defaults to full-screen; onCreate overwrites it from the extras before init runs, and every
     * choice between Const's full-screen and landscape collections reads it.
     */
    private int identifyer = Const.IS_FULLSCREEN_VIDEOS;
    /**
     * This same list object is stored under "Trending today" in the shared map, so clearing it
     * also empties that row.
     */
    private ArrayList<VideosModel> arrTrending = new ArrayList<>();
    private AdapterSearchTagsList adapterSearchTagsList;

    /**
     * Method For Initilaize
     */
    private void init() {

        imgBack = this.findViewById(R.id.imgBack);
        imgClear = this.findViewById(R.id.imgClear);
        edtSearch = this.findViewById(R.id.edtSearch);
        recyclerSuggestion = this.findViewById(R.id.recyclerSuggestion);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerSuggestion.setLayoutManager(mLayoutManager);
        recyclerSuggestion.setItemAnimator(new DefaultItemAnimator());
        // A tapped suggestion sends its title as both the search value and the shown title, marked
        // FROM_SUGG_SEARCH so the next screen can tell it from a typed query.
        suggAdapter = new SearchSuggAdapter(SearchActivity.this, arrSuggVideos, new SearchSuggAdapter.ItemClick() {
            @Override
            public void onItemClick(VideosModel objVideo) {
                Utils.hideKeyboard(recyclerSuggestion, SearchActivity.this);
                Intent intent = new Intent(SearchActivity.this, SearchByValueActivity.class);
                intent.putExtra("extra_search_value", objVideo.getTitle());
                intent.putExtra("extra_searched_image_title", objVideo.getTitle());
                intent.putExtra("extra_identifyer", Const.FROM_SUGG_SEARCH);
                intent.putExtra("extra_video_indentifyer", identifyer);
                startActivity(intent);
            }
        });
        recyclerSuggestion.setAdapter(suggAdapter);
        // Any scroll state change hides the keyboard so it does not cover the suggestions.
        recyclerSuggestion.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Utils.hideKeyboard(recyclerSuggestion, SearchActivity.this);
            }
        });
        suggAdapter.changeIdentify(identifyer);

        recyclerViewTrandingTags = findViewById(R.id.recyclerViewTrandingTags);
        // Screen width in pixels, handed to the tag adapter.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        HashMap<String, ArrayList<VideosModel>> arrAllList;
        // The adapter holds the same map object that getPopularOneDay and getTagsData fill later,
        // so notify calls alone refresh it.
        if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
            arrAllList = Const.arrExtraFullScreenList;
        } else {
            arrAllList = Const.arrExtraLandscapeList;
        }
        adapterSearchTagsList = new AdapterSearchTagsList(SearchActivity.this, arrAllList, width,identifyer);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewTrandingTags.setLayoutManager(layoutManager);
        recyclerViewTrandingTags.setItemAnimator(new DefaultItemAnimator());
        recyclerViewTrandingTags.setAdapter(adapterSearchTagsList);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search key is handled; a blank or whitespace-only query starts nothing
                // but still consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (edtSearch.getText() != null && !edtSearch.getText().toString().trim().isEmpty()) {
                        Intent intent = new Intent(SearchActivity.this, SearchByValueActivity.class);
                        intent.putExtra("extra_searched_image_title", edtSearch.getText().toString().trim());
                        intent.putExtra("extra_search_value", edtSearch.getText().toString().trim());
                        intent.putExtra("extra_identifyer", Const.FROM_SEARCH_VIDEO_LIST);
                        intent.putExtra("extra_video_indentifyer", identifyer);
                        startActivity(intent);
                    }

                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Bundle extras = getIntent().getExtras();
        // With no extras the default stays; with extras that lack the key, getInt yields 0.
        if (extras != null) {
            identifyer = extras.getInt("extra_video_indentifyer");
        }

        // init must follow the read of identifyer, because it picks the map and adapter mode from
        // it, and must precede the listeners below, which use its views.
        init();
        dbHandler = new SearchDataBaseHandler(this);

        // On first run the bundled database is copied; otherwise GetVideoList gets the handler,
        // the kind and that kind's stored creation value from the database.
        if (!dbHandler.isDatabaseCopied()) {
            dbHandler.copyDb();
        } else {
            GetVideoList obGetVideoList = new GetVideoList();
            obGetVideoList.getDataForSearch(dbHandler, identifyer, dbHandler.getCreatedAt(identifyer));
        }

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text hides the clear button, matching the trimmed text passed to
                // the filter.
                if (edtSearch.getText() != null && edtSearch.getText().toString().trim().length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                } else {
                    imgClear.setVisibility(View.GONE);
                }
                // Need to filter the list
                try {
                    filterSearchData(edtSearch.getText().toString().trim());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides this button and clears the
                // suggestions.
                edtSearch.setText("");
            }
        });

        // If the shared map already has rows, only the remaining tags are fetched; if it is empty,
        // trending is fetched first and that callback chains into getTagsData.
        if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
            if (Const.arrExtraFullScreenList != null && Const.arrExtraFullScreenList.size() > 0) {
                if (Const.arrFullScreenTags != null && Const.arrFullScreenTags.size() > 0) {
                    getTagsData();
                }
            } else {
                getPopularOneDay();
            }
        } else {
            if (Const.arrExtraLandscapeList != null && Const.arrExtraLandscapeList.size() > 0) {
                if (Const.arrLandscapeTags != null && Const.arrLandscapeTags.size() > 0) {
                    getTagsData();
                }
            } else {
                getPopularOneDay();
            }
        }
    }

    /**
     * Method for Search of Data As Per TextChanges
     * @param filterText
     */
    private void filterSearchData(final String filterText) {
        // Empty text cancels a running query, clears the suggestions at once and brings back the
        // trending list, without starting a database query.
        if (TextUtils.isEmpty(filterText)) {
            if (asyncTask != null) asyncTask.cancel(true);
            arrSuggVideos.clear();
            suggAdapter.notifyDataSetChanged();
            checkReyclerView();
            return;
        }
        // The adapter gets the current text before the results arrive.
        suggAdapter.changeSearch(filterText);
        // With cancel(true), AsyncTask skips onPostExecute for a cancelled task, so a slow older
        // query cannot overwrite newer results.
        if (asyncTask != null && (asyncTask.getStatus() == AsyncTask.Status.RUNNING || asyncTask.getStatus() == AsyncTask.Status.PENDING)) {
            asyncTask.cancel(true);
        }
        asyncTask = new AsyncTask<Void, Void, ArrayList<VideosModel>>() {
            @Override
            protected ArrayList<VideosModel> doInBackground(Void... params) {
                try {
                    // Runs off the main thread; any exception becomes null.
                    return dbHandler.searchInDb(filterText,identifyer);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<VideosModel> searchList) {
                super.onPostExecute(searchList);
                // A failed query keeps the previous suggestions and only rechecks which list is
                // visible.
                if (searchList == null) {
                    checkReyclerView();
                    return;
                }
                arrSuggVideos.clear();
                arrSuggVideos.addAll(searchList);
                suggAdapter.notifyDataSetChanged();
                checkReyclerView();
            }
        };
        asyncTask.execute();

    }


    /**
     * Method For To Get Current Trending Tags Of The Last 24 Hours
     */
    private void getPopularOneDay() {
        //when for one day category get at top
        GetVideoList.Instance().getVideoList(identifyer, Const.FRAGMENT_POPULAR_ID, 1, 5, new GetVideoList.ApiDelegate<VideosModel>() {
            // The request asks for page 1 with 5 items of the popular category for this kind.
            @Override
            public void OnSuccsess(ArrayList<VideosModel> modelList, int totalRecords) {
                try {
                    arrTrending.clear();
                    arrTrending.addAll(modelList);
                    // The row is stored in the map and its key appended to the matching key list,
                    // keeping the two in step.
                    if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
                        Const.arrExtraFullScreenList.put("Trending today", arrTrending);
                        Const.arrFullScreenKeys.add("Trending today");
                    } else {
                        Const.arrExtraLandscapeList.put("Trending today", arrTrending);
                        Const.arrLandscapeKeys.add("Trending today");
                    }
                    // The new row is announced at position 0, then every row from 0 to the map
                    // size is marked changed.
                    adapterSearchTagsList.notifyItemInserted(0);
                    if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
                        adapterSearchTagsList.notifyItemRangeChanged(0, Const.arrExtraFullScreenList.size());
                    } else {
                        adapterSearchTagsList.notifyItemRangeChanged(0, Const.arrExtraLandscapeList.size());
                    }
                    // With tags left, loading continues; with none, the whole adapter is
                    // refreshed.
                    if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
                        if (Const.arrFullScreenTags != null && Const.arrFullScreenTags.size() > 0) {
                            getTagsData();
                        } else {
                            adapterSearchTagsList.notifyDataSetChanged();
                        }
                    } else {
                        if (Const.arrLandscapeTags != null && Const.arrLandscapeTags.size() > 0) {
                            getTagsData();
                        } else {
                            adapterSearchTagsList.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void OnFailure(String strError) {
                // Failure still moves on to the tags, so tag rows load without a trending row.
                if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
                    if (Const.arrFullScreenTags != null && Const.arrFullScreenTags.size() > 0) {
                        getTagsData();
                    }
                } else {
                    if (Const.arrLandscapeTags != null && Const.arrLandscapeTags.size() > 0) {
                        getTagsData();
                    }
                }
            }
        });
    }

    /**
     * Method For from All Global Getting Tags And Calling Server for its Data
     */
    private void getTagsData() {
        // All four collections are shared statics picked by kind; tags and names are parallel
        // lists used from the front, pair by pair.
        final ArrayList<String> arrTags;
        if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
            arrTags = Const.arrFullScreenTags;
        } else {
            arrTags = Const.arrLandscapeTags;
        }
        final HashMap<String, ArrayList<VideosModel>> arrAllList;
        if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
            arrAllList = Const.arrExtraFullScreenList;
        } else {
            arrAllList = Const.arrExtraLandscapeList;
        }
        final ArrayList<String> arrKeys;
        if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
            arrKeys = Const.arrFullScreenKeys;
        } else {
            arrKeys = Const.arrLandscapeKeys;
        }
        final ArrayList<String> arrNames;
        if (identifyer == Const.IS_FULLSCREEN_VIDEOS) {
            arrNames = Const.arrFullScreenNames;
        } else {
            arrNames = Const.arrLandscapeNames;
        }

        // Each call sends one request for the first tag (order "random", "desc", page 1, 5 items),
        // so rows arrive one after another in tag order; the recursion stops once the tag list is
        // empty.
        if (arrTags.size() > 0) {
            GetVideoList.Instance().getVideoListBySearched(identifyer, Const.FROM_SEARCH_VIDEO_LIST, "random", "desc", arrTags.get(0), 1, 5, new GetVideoList.ApiDelegate<VideosModel>() {
                @Override
                public void OnSuccsess(ArrayList<VideosModel> modelList, int totalRecords) {
                    // The position is the size before the put, so with 2 rows already present the
                    // new row is inserted at 2 and rows from 2 onward are marked changed.
                    int pos = arrAllList.size();
                    arrAllList.put(arrNames.get(0), modelList);
                    arrKeys.add(arrNames.get(0));
                    // The new row is announced even when the map held nothing before.
                    adapterSearchTagsList.notifyItemInserted(pos);
                    adapterSearchTagsList.notifyItemRangeChanged(pos, arrAllList.size());
                    // Removing the head pair makes get(0) the next pair on the next call, and it
                    // empties the shared lists, so a later visit to this screen fetches no tags
                    // again.
                    arrNames.remove(0);
                    arrTags.remove(0);
                    getTagsData();
                }

                @Override
                public void OnFailure(String strError) {
                    // A failed tag is dropped with its name so one bad tag does not stall the
                    // rest.
                    if (arrTags.size() > 0) {
                        arrTags.remove(0);
                        // keep names aligned with their tags
                        if (arrNames.size() > 0) {
                            arrNames.remove(0);
                        }
                        getTagsData();
                    }
                }
            });
        }
    }

    /**
     * Method For Identifing Which type Of Data Is Available Searching Data Or Suggestion Data
     */
    private void checkReyclerView() {
        // Suggestions take over the screen only when there is at least one; otherwise the tag rows
        // return.
        if (arrSuggVideos.size() > 0) {
            recyclerSuggestion.setVisibility(View.VISIBLE);
            recyclerViewTrandingTags.setVisibility(View.GONE);
        } else {
            recyclerSuggestion.setVisibility(View.GONE);
            recyclerViewTrandingTags.setVisibility(View.VISIBLE);
        }
    }
}
