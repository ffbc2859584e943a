/*
 * Lists CatagoryListItem names and colours the one at clickPosition green. One call to
 * clickPositon updates every view this instance backs, because notifyDataSetChanged reaches all
 * registered observers.
 */
package com.drasato.pocket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.CatagoryListItem;
import com.drasato.pocket.utils.UIUtils;

import java.util.ArrayList;

/**
 * Sub-category names for the horizontal strip and the drop-down grid (one adapter serves both);
 * the clicked one is green.
 */
public class PlayerSubjectListAdapter extends BaseAdapter {
    private ArrayList<CatagoryListItem> mItems;
    /**
     * Starts at 0, so the first sub-category is coloured before any click.
     */
    private int clickPosition;

    public PlayerSubjectListAdapter(ArrayList<CatagoryListItem> items) {
        mItems = items;
    }

    public void clickPositon(int position) {
        clickPosition = position;
        // Redraws all rows, which clears the old highlight and sets the new one in a single pass.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public CatagoryListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_subject, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_subject_name);
        name.setText(mItems.get(position).catagoryName);
        // The colour is set on every bind because a recycled view may still carry the highlight.
        name.setTextColor(UIUtils.getColor(position == clickPosition ? R.color.color_00c498 : R.color.color_222222));
        return convertView;
    }
}
