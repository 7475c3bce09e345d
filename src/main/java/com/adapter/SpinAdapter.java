/*
 * Feeds LangModel items to a Spinner through ArrayAdapter and shows each model's name in black
 * text, both in the closed view and in the drop-down rows. Both views come from the ArrayAdapter
 * base and are cast to TextView, so the layout resource passed in must produce a TextView.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.model.LangModel;
import com.utils.Utils;

import java.util.ArrayList;

public class SpinAdapter extends ArrayAdapter<LangModel>{

    private ArrayList<LangModel> values;
    private Context context;

    public SpinAdapter(Context context, int textViewResourceId, ArrayList<LangModel> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public LangModel getItem(int position){
        return values.get(position);
    }

    @Override
    public long getItemId(int position){
        // Uses the position as the id, so an id belongs to an item only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {

        TextView txt = (TextView) super.getDropDownView(position, convertView, parent);
        txt.setTextColor(Color.BLACK);
        txt.setText(values.get(position).getName());

        return txt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the closed view gets 5 dp padding on each side, converted to pixels by
        // Utils.dpToPx. Its text is then set from getName, replacing whatever the base adapter
        // wrote.
        TextView txt = (TextView) super.getView(position, convertView, parent);
        txt.setPadding(Utils.Instance().dpToPx(5),
                Utils.Instance().dpToPx(5),
                Utils.Instance().dpToPx(5),
                Utils.Instance().dpToPx(5));
        txt.setTextColor(Color.BLACK);
        txt.setText(values.get(position).getName());

        return txt;
    }
}
