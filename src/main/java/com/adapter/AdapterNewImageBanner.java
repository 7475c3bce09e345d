/*
 * Shows a list of banner images and sends each tap to a screen chosen by the banner's Identifier.
 * Each row is an image view that Glide fills from the model's img URL. A tap opens
 * ImageVideoActivity, SearchByValueActivity, FeedbackActivity or an ACTION_VIEW intent for the
 * model's id. The adapter keeps the caller's list and context and reads them on every count and
 * bind, so changes to the list show only after the caller notifies the adapter.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvevel.FeedbackActivity;
import com.galvevel.ImageVideoActivity;
import com.galvevel.R;
import com.galvevel.SearchByValueActivity;
import com.bumptech.glide.Glide;
import com.model.ModelNewImageBanner;
import com.utils.Const;

import java.util.ArrayList;

public class AdapterNewImageBanner extends RecyclerView.Adapter<AdapterNewImageBanner.MyViewHolder> {

    private ArrayList<ModelNewImageBanner> arrImageBanner;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgBanner;

        public MyViewHolder(View view) {
            super(view);
            imgBanner = view.findViewById(R.id.imgBanner);
        }
    }

    /**
     * Stores the caller's list reference as it is, so later edits by the caller are seen by
     * getItemCount and onBindViewHolder.
     */
    public AdapterNewImageBanner(Context context, ArrayList<ModelNewImageBanner> arrImageBanner) {
        this.arrImageBanner = arrImageBanner;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // is still passed so the row's layout params come from it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_new_image_header_banner, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return arrImageBanner.size();
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the anonymous click listener can capture this row's model; each bind
        // sets a new listener, so a recycled holder never keeps the previous row's target.
        final ModelNewImageBanner model = arrImageBanner.get(position);
        String imgBanner = model.img;
        // An empty or null image URL skips loading and clears what a recycled holder last showed.
        if (!TextUtils.isEmpty(imgBanner)) {
            Glide.with(context).load(imgBanner).into(holder.imgBanner);
        } else {
            Glide.with(context).clear(holder.imgBanner);
        }
        holder.imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Identifier is compared against the Const banner kinds in order; a value matching
                // none of them leaves the tap with no effect.
                if (model.Identifier == Const.IMG_BANNER_VIDEO) {
                    Intent intent = new Intent(context, ImageVideoActivity.class);
                    intent.putExtra("extra_video_id", model.id);
                    context.startActivity(intent);
                } else if (model.Identifier == Const.IMG_BANNER_CATEGORY) {
                    // The category, tag and language branches send the same extras and differ only
                    // in the extra_identifyer value that SearchByValueActivity receives.
                    Intent intent = new Intent(context, SearchByValueActivity.class);
                    intent.putExtra("extra_searched_image_title", model.title);
                    intent.putExtra("extra_search_value", model.id);
                    intent.putExtra("extra_identifyer", Const.FROM_CATEGORY_SEARCH);
                    intent.putExtra("extra_video_indentifyer", Const.IS_FULLSCREEN_VIDEOS);
                    context.startActivity(intent);
                } else if (model.Identifier == Const.IMG_BANNER_TAG) {
                    Intent intent = new Intent(context, SearchByValueActivity.class);
                    intent.putExtra("extra_searched_image_title", model.title);
                    intent.putExtra("extra_search_value", model.id);
                    intent.putExtra("extra_identifyer", Const.FROM_SEARCH_VIDEO_LIST);
                    intent.putExtra("extra_video_indentifyer", Const.IS_FULLSCREEN_VIDEOS);
                    context.startActivity(intent);
                } else if (model.Identifier == Const.IMG_BANNER_LANG) {
                    Intent intent = new Intent(context, SearchByValueActivity.class);
                    intent.putExtra("extra_search_value", model.id);
                    intent.putExtra("extra_searched_image_title", model.title);
                    intent.putExtra("extra_identifyer", Const.FROM_LANG_SEARCH);
                    intent.putExtra("extra_video_indentifyer", Const.IS_FULLSCREEN_VIDEOS);
                    context.startActivity(intent);
                } else if (model.Identifier == Const.IMG_BANNER_URL) {
                    // No component is named, so the system picks an app able to view the URI built
                    // from the model's id.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    if (!model.id.contains("http"))
                        model.id = "http://" + model.id;
                    i.setData(Uri.parse(model.id));
                    context.startActivity(i);
                } else if (model.Identifier == Const.IMG_BANNER_MAIL) {
                    // The mail banner opens FeedbackActivity with no extras, so the banner's id
                    // and title are not used.
                    Intent intent = new Intent(context, FeedbackActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }
}
