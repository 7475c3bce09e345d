/*
 * Shows a list of language names as selectable cards and records the choices in shared lists held
 * by the DataHalperSingleton instance, one for landscape videos and one for the other mode chosen
 * by identify. Binding reads those lists to colour each card, and a click writes to them before
 * asking the RecyclerView to redraw the affected rows. A row with ALL_LANG_ID selects or clears
 * every language at once. Picks on single rows keep the ALL_LANG_ID entry in step with whether the
 * rest are all chosen. Row 0 is redrawn as that all row.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevel.R;
import com.model.DataHalperSingleton;
import com.model.LangModel;
import com.utils.Const;

import java.util.ArrayList;

public class LangSelectionAdapter extends RecyclerView.Adapter<LangSelectionAdapter.MyViewHolder>{

    private ArrayList<LangModel> arrLangList = new ArrayList<>();
    private Context _context;
    /**
     * Mode flag passed to addSelectedLang and compared with Const values to choose which shared
     * selection list is read or written.
     */
    private int identify;

    public LangSelectionAdapter(int identify, Context context, ArrayList<LangModel> arrLangList) {

        // Keeps the caller's list itself, not a copy, so later changes by the caller show up in
        // getItemCount and in the select-all loops.
        this.arrLangList = arrLangList;
        this._context = context;
        this.identify = identify;

    }

    @Override
    public int getItemCount() {
        return arrLangList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final LangModel langModel = arrLangList.get(position);
        holder.txtName.setText(langModel.getName());

        // Rows whose id is in the landscape selection list get the highlight background and white
        // text, and other rows get the plain colours; any other mode reads arrSelectedLangId
        // instead.
        if (identify == Const.LANDSCAPE_VIDEOS) {

            if (DataHalperSingleton.Instance().arrSelectedLandscapeLangId.contains(langModel.getId())) {

                holder.cardBg.setCardBackgroundColor(Color.parseColor("#FF1800"));
                holder.txtName.setTextColor(Color.parseColor("#FFFFFF"));

            } else {

                holder.cardBg.setCardBackgroundColor(Color.parseColor("#EEEEEE"));
                holder.txtName.setTextColor(Color.parseColor("#4f4f4f"));
            }

        } else {

            if (DataHalperSingleton.Instance().arrSelectedLangId.contains(langModel.getId())) {

                holder.cardBg.setCardBackgroundColor(Color.parseColor("#FF1800"));
                holder.txtName.setTextColor(Color.parseColor("#FFFFFF"));

            } else {

                holder.cardBg.setCardBackgroundColor(Color.parseColor("#EEEEEE"));
                holder.txtName.setTextColor(Color.parseColor("#4f4f4f"));
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking the all row compares the chosen count with the singleton's full list.
                // If they differ, the selection is rebuilt from every id in this adapter's list,
                // including the all id when it is a row. If they match, the selection is cleared.
                // Example: with 3 of 5 chosen the result is 5, and with 5 of 5 it is 0.
                if (langModel.getId().equals(Const.ALL_LANG_ID)) {

                    if (identify == Const.IS_FULLSCREEN_VIDEOS) {

                        if (DataHalperSingleton.Instance().arrSelectedLangId.size() != DataHalperSingleton.Instance().getFullLangList().size()) {

                            DataHalperSingleton.Instance().arrSelectedLangId.clear();

                            for (int i = 0; i < arrLangList.size(); i++) {

                                DataHalperSingleton.Instance().arrSelectedLangId.add(arrLangList.get(i).getId());
                            }

                        } else {

                            DataHalperSingleton.Instance().arrSelectedLangId.clear();
                        }


                    } else {

                        if (DataHalperSingleton.Instance().arrSelectedLandscapeLangId.size() != DataHalperSingleton.Instance().getLandscapeLangList().size()) {

                            DataHalperSingleton.Instance().arrSelectedLandscapeLangId.clear();

                            for (int i = 0; i < arrLangList.size(); i++) {

                                DataHalperSingleton.Instance().arrSelectedLandscapeLangId.add(arrLangList.get(i).getId());
                            }

                        } else {

                            DataHalperSingleton.Instance().arrSelectedLandscapeLangId.clear();
                        }
                    }

                    // Every row's colour may change, so the whole list is redrawn.
                    notifyDataSetChanged();

                } else {

                    // Other rows hand their id and the mode to addSelectedLang, and then only this
                    // row is redrawn.
                    DataHalperSingleton.Instance().addSelectedLang(identify, langModel.getId());
                    notifyItemChanged(position);

                    if (identify == Const.IS_FULLSCREEN_VIDEOS) {

                        // When the set size is one less than the row count, the all id is added if
                        // absent or removed if present, and row 0 is redrawn. Example with 5 rows:
                        // choosing the fourth language leaves 4 ids without the all id, so it is
                        // added. A set holding the all id plus 3 languages also has size 4, so the
                        // all id is removed.
                        if (DataHalperSingleton.Instance().arrSelectedLangId.size() == arrLangList.size() - 1) {

                            if (!DataHalperSingleton.Instance().arrSelectedLangId.contains(Const.ALL_LANG_ID)) {

                                DataHalperSingleton.Instance().arrSelectedLangId.add(Const.ALL_LANG_ID);
                                notifyItemChanged(0);

                            } else if (DataHalperSingleton.Instance().arrSelectedLangId.contains(Const.ALL_LANG_ID)) {

                                DataHalperSingleton.Instance().arrSelectedLangId.remove(Const.ALL_LANG_ID);
                                notifyItemChanged(0);
                            }
                        }

                    } else {

                        // Same rule applied to the landscape selection list.
                        if (DataHalperSingleton.Instance().arrSelectedLandscapeLangId.size() == arrLangList.size() - 1) {

                            if (!DataHalperSingleton.Instance().arrSelectedLandscapeLangId.contains(Const.ALL_LANG_ID)) {

                                DataHalperSingleton.Instance().arrSelectedLandscapeLangId.add(Const.ALL_LANG_ID);
                                notifyItemChanged(0);

                            } else if (DataHalperSingleton.Instance().arrSelectedLandscapeLangId.contains(Const.ALL_LANG_ID)) {

                                DataHalperSingleton.Instance().arrSelectedLandscapeLangId.remove(Const.ALL_LANG_ID);
                                notifyItemChanged(0);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lang_selection_list_row, parent, false);
        return new MyViewHolder(itemView, viewType);
    }

    /**
     * Holds the name text and the card whose background shows whether the language is selected.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName;
        public CardView cardBg;

        public MyViewHolder(final View view, int viewType) {
            super(view);

            txtName = view.findViewById(R.id.txtName);

            cardBg = view.findViewById(R.id.cardBg);
        }
    }
}
