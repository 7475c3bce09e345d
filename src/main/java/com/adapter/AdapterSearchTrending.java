/*
 * Shows a horizontal strip of video cards with a rounded Glide thumbnail, the title and a
 * formatted view count. A tap opens ImageVideoActivity with the video's model. Each holder sizes
 * its thumbnail once, when it is created: deviceWith and videoIdentifyer set the width, and a
 * ConstraintSet applies the height ratio. AdapterSearchTagsList creates one of these per row and
 * refills its shared list before notifying it.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevel.ImageVideoActivity;
import com.galvevel.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.model.VideosModel;
import com.utils.Const;
import com.utils.Utils;

import java.util.ArrayList;

public class AdapterSearchTrending extends RecyclerView.Adapter<AdapterSearchTrending.MyViewHolder> {

    private ArrayList<VideosModel> arrTrending = new ArrayList<>();
    private Context _context;
    /**
     * Both values are read in the holder constructor, so they must be set before the first holder
     * is created, which the adapter constructor does.
     */
    private int deviceWith, videoIdentifyer;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        private ImageView imgThumb;
        public TextView txtViews;
        private ConstraintLayout clMain;

        MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            imgThumb = view.findViewById(R.id.imgThumb);
            txtViews = view.findViewById(R.id.txtViews);
            clMain = view.findViewById(R.id.clMain);

            ViewGroup.LayoutParams params = imgThumb.getLayoutParams();
            int itemPerRow;
            if (videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS)
                itemPerRow = 5;
            else
                itemPerRow = 3;
            // With deviceWith 1080 and dpToPx(8) returning 24, full-screen cards come out 216 - 24
            // + 54 = 246 px wide and landscape cards 360 - 24 + 90 = 426 px wide. Five full-screen
            // cards then need 1230 px, more than the 1080 px screen.
            int testWidth = deviceWith / itemPerRow;
            int width = testWidth - Utils.dpToPx(8);
            width = width + (testWidth / 4);
            params.width = width;
            ConstraintSet set = new ConstraintSet();
            set.clone(clMain);
            // "H," makes ConstraintLayout work out the height from the width. Full-screen
            // thumbnails are 1.65 times as tall as wide (246 px wide gives about 406 px tall), and
            // landscape ones are 0.56 times as tall.
            if(videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS)
                set.setDimensionRatio(imgThumb.getId(), "H,1:1.65");
            else
                set.setDimensionRatio(imgThumb.getId(), "H,1:0.56");
            set.applyTo(clMain);
        }
    }


    public AdapterSearchTrending(Context context, ArrayList<VideosModel> arrTrending, int deviceWith, int identifyer) {
        this.arrTrending = arrTrending;
        this._context = context;
        this.deviceWith = deviceWith;
        this.videoIdentifyer = identifyer;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trending_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return arrTrending.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final VideosModel videosModel = arrTrending.get(position);
        holder.txtTitle.setText(videosModel.getTitle());

        String thumb = videosModel.getThumb();
        // A thumbnail URL holding the "/50pc/" segment is loaded with "/75pc/" in its place; any
        // other URL loads unchanged.
        if (thumb.contains("/50pc/")){
            thumb = thumb.replace("/50pc/", "/75pc/");
        }
        Glide.with(_context).load(thumb)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(Utils.dpToPx(7))))
                .into(holder.imgThumb);
        // parseLong throws on a null or non-numeric count, and the catch then shows the raw string
        // with " Views" instead of the formatted number.
        try {
            holder.txtViews.setText(Utils.Instance().coolFormatViews(Long.parseLong(videosModel.getViews())) + " Views");
        } catch (Exception e) {
            holder.txtViews.setText(videosModel.getViews() + " Views");
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, ImageVideoActivity.class);
                // The identifier is written onto the model itself, which is the object in the
                // shared list, before the model is sent, so ImageVideoActivity receives it as part
                // of the model.
                videosModel.setVideoIdentifyer(videoIdentifyer);
                intent.putExtra("extra_video_model", videosModel);
                _context.startActivity(intent);
            }
        });
    }
}
