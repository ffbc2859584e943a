/*
 * Shows sort option labels and marks the one at checkItem with green text and a visible check
 * image. The owner moves the mark with setCheckItem, which redraws every row. Taps reach the
 * optional OnClick callback after GrowingIO's VdsAgent sees them. A tap does not change checkItem
 * here, so the owner must call setCheckItem to move the mark.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.utils.UIUtils;

import java.util.List;

/**
 * The sort choices of the results screen; the checked one is green with a tick.
 */
public class SearchSelectSortAdapter extends RecyclerView.Adapter<SearchSelectSortAdapter.ViewHolder> {
    private Context context;
    private List<String> datas;
    /**
     * Defaults to 0, so the first option is marked at first.
     */
    private int checkItem;
    private OnClick onClick;

    public SearchSelectSortAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public void setCheckItem(int checkItem) {
        this.checkItem = checkItem;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(datas.get(position));
        boolean checked = position == checkItem;
        holder.name.setTextColor(UIUtils.getColor(checked ? R.color.color_00c498 : R.color.color_222222));
        // GONE rather than INVISIBLE, so unchecked rows keep no space for the tick; it is set on
        // every bind because rows are recycled.
        holder.check.setVisibility(checked ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (onClick != null) {
                    // Passes the bind-time position, an index into datas.
                    onClick.OnItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // datas must be non-null, since size() is called on it directly.
        return datas.size();
    }

    public interface OnClick {
        void OnItemClick(int position);
    }

    /**
     * Caches one row's label and check image.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView check;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_search_sort_txt);
            check = (ImageView) itemView.findViewById(R.id.item_search_sort_check);
        }
    }
}
