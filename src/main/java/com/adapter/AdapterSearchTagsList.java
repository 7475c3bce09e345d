/*
 * Shows one titled row per key in Const.arrFullScreenKeys or Const.arrLandscapeKeys, picked by
 * videoIdentifyer, and each row holds a horizontal list of that key's videos. The videos come from
 * the arrTrending map looked up by the key. Each holder builds its own AdapterSearchTrending over
 * a list the holder owns. Binding empties that list, refills it from the map and notifies the
 * nested adapter. A "watch more" link opens SearchByValueActivity for the row's key.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevel.R;
import com.galvevel.SearchByValueActivity;
import com.model.VideosModel;
import com.utils.Const;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterSearchTagsList extends RecyclerView.Adapter<AdapterSearchTagsList.MyViewHolder> {

    private HashMap<String, ArrayList<VideosModel>> arrTrending = new HashMap<>();
    private Context _context;
    private int deviceWith;
    /**
     * Chooses which Const key list drives both the row count and the binding, and is passed down
     * to the nested adapter to set its card shape.
     */
    private int videoIdentifyer = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerExtra;
        public TextView txtTags;
        public TextView txtWatchMoreVideo;
        /**
         * The nested adapter keeps this exact list, so clearing and refilling it in
         * onBindViewHolder is how a recycled row changes its videos.
         */
        private ArrayList<VideosModel> arrVideos = new ArrayList<>();
        private AdapterSearchTrending adapterSearchTrending;

        MyViewHolder(View view) {
            super(view);
            txtTags = view.findViewById(R.id.txtTags);
            recyclerExtra = view.findViewById(R.id.recyclerExtra);
            txtWatchMoreVideo = view.findViewById(R.id.txtWatchMoreVideo);
            // MyViewHolder is an inner class, so it reads _context, deviceWith and videoIdentifyer
            // from the enclosing adapter; the constructor sets them before RecyclerView can create
            // any holder.
            adapterSearchTrending = new AdapterSearchTrending(_context, arrVideos, deviceWith, videoIdentifyer);
            RecyclerView.LayoutManager mLayoutManager;
            mLayoutManager = new LinearLayoutManager(_context, LinearLayoutManager.HORIZONTAL, false);
            recyclerExtra.setLayoutManager(mLayoutManager);
            recyclerExtra.setItemAnimator(new DefaultItemAnimator());
            recyclerExtra.setAdapter(adapterSearchTrending);
        }
    }


    public AdapterSearchTagsList(Context context, HashMap<String, ArrayList<VideosModel>> arrTrending, int deviceWith, int videoIdentifyer) {
        this.arrTrending = arrTrending;
        this._context = context;
        this.deviceWith = deviceWith;
        this.videoIdentifyer = videoIdentifyer;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tags_trending_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the key list, not from the map, so every key in the chosen list
        // must have an entry in arrTrending.
        return videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS ? Const.arrFullScreenKeys.size() : Const.arrLandscapeKeys.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ArrayList<String> arrPlayList;
        if (videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS)
            arrPlayList = Const.arrFullScreenKeys;
        else
            arrPlayList = Const.arrLandscapeKeys;
        holder.txtTags.setText(arrPlayList.get(position));
        holder.arrVideos.clear();
        // A key with no map entry makes get return null, and addAll then throws a
        // NullPointerException.
        holder.arrVideos.addAll(arrTrending.get(arrPlayList.get(position)));
        holder.adapterSearchTrending.notifyDataSetChanged();
        // The row keyed exactly "Trending today" hides the link. Every other key shows it, and the
        // visibility is set on every bind so a recycled holder does not keep the old state.
        if (arrPlayList.get(position).equals("Trending today"))
            holder.txtWatchMoreVideo.setVisibility(View.GONE);
        else
            holder.txtWatchMoreVideo.setVisibility(View.VISIBLE);

        holder.txtWatchMoreVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, SearchByValueActivity.class);
                // The key string is passed as both the screen title and the search value;
                // extra_video_indentifyer carries this adapter's own videoIdentifyer.
                if (videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS) {
                    intent.putExtra("extra_searched_image_title", Const.arrFullScreenKeys.get(position));
                    intent.putExtra("extra_search_value", Const.arrFullScreenKeys.get(position));
                } else {
                    intent.putExtra("extra_searched_image_title", Const.arrLandscapeKeys.get(position));
                    intent.putExtra("extra_search_value", Const.arrLandscapeKeys.get(position));
                }
                intent.putExtra("extra_identifyer", Const.FROM_SEARCH_VIDEO_LIST);
                intent.putExtra("extra_video_indentifyer", videoIdentifyer);
                _context.startActivity(intent);
            }
        });
    }
}
