/*
 * Lists first-level course categories in a RecyclerView and keeps one of them selected.
 * selectPosition is mirrored into each row's selected state on bind. A tap moves the selection,
 * redraws every row, then tells the owner's OnClickListener which index was tapped. The list is
 * held by reference, so the owner changes it and calls notify itself.
 */
package com.drasato.pocket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.SearchClassCategoryInfo;

import java.util.List;

/**
 * 课程页左侧的一级分类
 */
public class CourseCategoryAdapter extends RecyclerView.Adapter<CourseCategoryAdapter.ViewHolder> {
    private List<SearchClassCategoryInfo> mList;
    private OnClickListener mListener;
    /**
     * Index of the highlighted row; it starts at 0, so the first category shows as selected before
     * any tap.
     */
    private int selectPosition = 0;

    public CourseCategoryAdapter(List<SearchClassCategoryInfo> list, OnClickListener listener) {
        this.mList = list;
        this.mListener = listener;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        // A full refresh is used because both the previously selected row and the new one must
        // change state.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(mList.get(position).Name);
        // Drives the row's state-based styling; only the row whose index equals selectPosition is
        // set to true.
        holder.name.setSelected(position == selectPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time rather than the one bound earlier, so
                // the index is still right if rows moved since binding.
                int position = holder.getAdapterPosition();
                setSelectPosition(position);
                // There is no null check, so the constructor must be given a listener.
                mListener.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_course_category_name);
        }
    }

    public interface OnClickListener {
        void OnItemClick(int position);
    }
}
