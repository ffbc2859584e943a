package com.drasato.pocket.adapter;

import java.util.List;

/**
 * Second-level column of a two-level filter menu; the checked row has green text, and no row is shaded.
 */
public class SearchRightAdapter extends SearchLeftAdapter {

    public SearchRightAdapter(List<String> datas) {
        super(datas);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Must run after super, so it overrides the white or grey background set there. Resource 0
        // removes the background.
        holder.itemView.setBackgroundResource(0);
    }
}
