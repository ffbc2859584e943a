/*
 * Keeps its own copy of the row strings and highlights the row at checkItem. Updata replaces the
 * contents of that copy, setCheckItem moves the highlight, and both refresh all rows. Taps reach
 * the optional OnClickListener by bind-time index after GrowingIO's VdsAgent records them.
 * SearchRightAdapter overrides onBindViewHolder to clear the background set here.
 */
package com.drasato.pocket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * First-level column of a two-level filter menu; the checked row is white with green text, the others grey.
 */
public class SearchLeftAdapter extends RecyclerView.Adapter<SearchLeftAdapter.ViewHolder> {
    /**
     * An owned copy: later changes to the caller's list do not reach the adapter until Updata is
     * called.
     */
    private List<String> datas = new ArrayList<>();
    /**
     * Defaults to 0, so the first row is checked until setCheckItem is called.
     */
    private int checkItem;
    private OnClickListener clickListener;

    public SearchLeftAdapter(List<String> datas) {
        // addAll throws NullPointerException on a null list, so callers pass an empty list
        // instead.
        this.datas.addAll(datas);
    }

    public void Updata(List<String> datas) {
        // Clearing and refilling keeps the same list object rather than replacing it.
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setCheckItem(int checkItem) {
        this.checkItem = checkItem;
        notifyDataSetChanged();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(datas.get(position));
        // Colour and background are reapplied on every bind. With checkItem 2, row 2 gets green
        // text on white, and rows 0, 1 and 3 get dark text on grey.
        boolean checked = position == checkItem;
        holder.name.setTextColor(UIUtils.getColor(checked ? R.color.color_00c498 : R.color.color_222222));
        holder.itemView.setBackgroundColor(UIUtils.getColor(checked ? R.color.white : R.color.color_f5f5f5));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    // Taps are ignored until a listener is set.
                    clickListener.OnItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public interface OnClickListener {
        void OnItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_search_select_txt);
        }
    }
}
