/*
 * Shows a city's area names in a list and marks one of them as checked. The owner replaces the
 * list with setData and moves the mark with setCheckItem, and both refresh the whole list. Each
 * row casts its element to NearSchoolLeftBean to read the name, so the list must hold only that
 * type.
 */
package com.drasato.pocket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.NearSchoolLeftBean;
import com.drasato.pocket.utils.UIUtils;

import java.util.List;

/**
 * Area names of the selected city; elements are NearSchoolLeftBean. The checked area is white
 * with green text.
 */
public class NearSchoolLeftAdapter extends BaseAdapter {
    private List<Object> mlist;
    /**
     * Defaults to 0, so the first area is marked until setCheckItem is called.
     */
    private int checkItem;

    public NearSchoolLeftAdapter(List<Object> list) {
        mlist = list;
    }

    public void setData(List<Object> list) {
        mlist = list;
        notifyDataSetChanged();
    }

    public void setCheckItem(int checkItem) {
        this.checkItem = checkItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_near_school_left, viewGroup, false);
        }
        TextView name = (TextView) view.findViewById(R.id.tv_area_name);
        // Throws ClassCastException if the element is not a NearSchoolLeftBean.
        name.setText(((NearSchoolLeftBean) mlist.get(i)).getName());
        boolean checked = i == checkItem;
        // Colour and background are set on every bind because a recycled row may still carry the
        // checked look of another position.
        name.setTextColor(UIUtils.getColor(checked ? R.color.color_00c498 : R.color.color_222222));
        view.setBackgroundColor(UIUtils.getColor(checked ? R.color.white : R.color.color_f5f5f5));
        return view;
    }
}
