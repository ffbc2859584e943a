/*
 * Displays history words, one TextView row each. The constructor takes a LinkedList, but setData
 * accepts any List; both simply keep the reference, and setData also refreshes the view.
 */
package com.drasato.pocket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasato.pocket.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The live-course search history words, in the order given.
 */
public class PlayListHistoryAdapter extends BaseAdapter {
    private List<String> mItems;

    public PlayListHistoryAdapter(LinkedList<String> items) {
        mItems = items;
    }

    public void setData(List<String> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so setData(null) clears the display.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; the word is written on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_list_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_history_word)).setText(mItems.get(position));
        return convertView;
    }
}
