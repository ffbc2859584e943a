/*
 * Binds history words into a RecyclerView and reports taps by index. updata swaps in a new list
 * and refreshes. setClickListener may be called at any time, since taps are dropped while no
 * listener is set. Each click goes to the GrowingIO VdsAgent before the app's own listener runs.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;

import java.util.List;

/**
 * Rows of the search history, newest first. The position handed to the listener is the index in
 * the list given here, without the wrapper's header rows.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private Context context;
    private List<String> datas;
    /**
     * Null until setClickListener is called.
     */
    private OnClickListener clickListener;

    public SearchAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void updata(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, not the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.word.setText(datas.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO agent; this runs even when no listener is
                // set.
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    // Passes the position captured at bind time, which indexes datas.
                    clickListener.OnItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null data shows as an empty list.
        return datas == null ? 0 : datas.size();
    }

    public interface OnClickListener {
        void OnItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView word;

        public ViewHolder(View itemView) {
            super(itemView);
            word = (TextView) itemView.findViewById(R.id.item_search_history_txt);
        }
    }
}
