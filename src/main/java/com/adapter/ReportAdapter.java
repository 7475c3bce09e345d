/*
 * Shows report reasons as a single-choice list of radio buttons and exposes the chosen entry's id
 * as an int. The selected index lives in this adapter, and each click moves it and redraws every
 * row so that only one button stays checked.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.galvevel.R;
import com.model.ReportModel;

import java.util.ArrayList;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.MyViewHolder>{

    private ArrayList<ReportModel> arrPopuler;
    private Context _context;
    /**
     * Index of the checked row; starting at 0 means the first reason counts as chosen before any
     * click.
     */
    private int selected = 0;

    public ReportAdapter(Context context, ArrayList<ReportModel> arrPopuler) {
        // Copies the list, so later changes to the caller's list are not seen here.
        this.arrPopuler = new ArrayList<>(arrPopuler);
        this._context = context;
    }

    @Override
    public int getItemCount() {
        return arrPopuler.size();
    }

    /**
     * Parses the selected model's id with Integer.parseInt, so a non-numeric id throws
     * NumberFormatException and an empty list throws on the get.
     */
    public int getRepotId() {
        return Integer.parseInt(arrPopuler.get(selected).getId());
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final ReportModel model = arrPopuler.get(position);
        holder.rbCheck.setText(model.getName());

        if(position == selected) {
            holder.rbCheck.setChecked(true);
        } else {
            holder.rbCheck.setChecked(false);
        }

        holder.rbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the bound position and refreshes all rows, which unchecks the previously
                // chosen button.
                selected = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list_raw, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RadioButton rbCheck;

        public MyViewHolder(final View view) {
            super(view);
            rbCheck = view.findViewById(R.id.rbCheck);
        }
    }
}
