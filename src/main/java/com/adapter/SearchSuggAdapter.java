/*
 * Shows suggested videos one per row and marks, without regard to case, each occurrence of the
 * current search text in the title. The list is kept as passed, not copied. changeSearch both sets
 * the text and redraws every row. changeIdentify sets the family that a tapped model gets before
 * it goes to ItemClick.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevel.R;
import com.model.VideosModel;

import java.util.ArrayList;

/**
 * Search suggestions: one title per row with the typed text marked bold in the accent colour.
 */
public class SearchSuggAdapter extends RecyclerView.Adapter<SearchSuggAdapter.MyViewHolder> {

    /**
     * Gets the tapped row's model after its video type has been set from identify.
     */
    public interface ItemClick {
        void onItemClick(VideosModel objVideo);
    }

    private ArrayList<VideosModel> arrSugg;
    private Context _context;
    private ItemClick itemClick;
    /**
     * Stays 0 until changeIdentify is called.
     */
    private int identify;
    private String search = "";

    public SearchSuggAdapter(Context context, ArrayList<VideosModel> arrSugg, ItemClick itemClick) {
        this._context = context;
        this.arrSugg = arrSugg;
        this.itemClick = itemClick;
    }

    /**
     * Sets the video type the suggestions belong to; a tapped model is tagged with it.
     */
    public void changeIdentify(int identify) {
        this.identify = identify;
    }

    public void changeSearch(String search) {
        // null counts as empty, so no text is marked.
        this.search = search == null ? "" : search;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrSugg.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final VideosModel videosModel = arrSugg.get(position);
        String title = videosModel.getTitle() == null ? "" : videosModel.getTitle();
        SpannableString span = new SpannableString(title);
        // Matching runs on lowercased copies while the spans go on the original title; the length
        // check keeps a span inside the title. For search "ca" on "Cat Cafe", characters 0–2 and
        // 4–6 are marked.
        String lower = title.toLowerCase(), key = search.toLowerCase();
        // Every match of the typed text is marked, whatever its case.
        for (int i = key.isEmpty() ? -1 : lower.indexOf(key); i >= 0 && i + key.length() <= title.length(); i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new StyleSpan(Typeface.BOLD), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_context, R.color.colorAccent)), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.txtTitle.setText(span);
        // Each bind makes a new listener that holds this row's model, so a reused holder reports
        // its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the model in place, so the list entry keeps this family after the tap.
                videosModel.setVideoIdentifyer(identify);
                itemClick.onItemClick(videosModel);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_sugg_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
        }
    }
}
