/*
 * Lists schools beneath the map, one row per NearSchoolItemBean. The list is kept by reference.
 * Rows follow the ViewHolder pattern: the three TextViews are looked up once when a row is
 * inflated, stored in its tag, and reused when the row is recycled. The distance text is produced
 * by StringUtils.formatDouble.
 */
package com.drasato.pocket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.NearSchoolItemBean;
import com.drasato.pocket.utils.StringUtils;

import java.util.List;

/**
 * Schools under the map: name, address and distance (hidden when 0 or less, as on the detail
 * screen). Elements are NearSchoolItemBean; the owner appends to the list and notifies.
 */
public class NearSchoolMapAdatper extends BaseAdapter {
    /**
     * Elements are cast to NearSchoolItemBean in getView, so any other type in the list fails when
     * its row is bound.
     */
    private List<Object> mlist;

    public NearSchoolMapAdatper(List<Object> list) {
        mlist = list;
    }

    @Override
    public int getCount() {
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
        ViewHolder viewHolder;
        // Only a freshly inflated row does the findViewById lookups; a recycled row takes its
        // holder back from the tag set here.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_near_school_map, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_schoolName = (TextView) view.findViewById(R.id.tv_schoolName);
            viewHolder.tv_school_address = (TextView) view.findViewById(R.id.tv_school_address);
            viewHolder.tv_school_distance = (TextView) view.findViewById(R.id.tv_school_distance);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        NearSchoolItemBean bean = (NearSchoolItemBean) mlist.get(i);
        viewHolder.tv_schoolName.setText(bean.getName());
        viewHolder.tv_school_address.setText(bean.getAddress());
        // Visibility is set in both branches because a recycled row may have hidden the label
        // earlier. For example, a distance of 0 hides it, while 1.5 shows it with the text
        // formatDouble(1.5).
        if (bean.getDistance() > 0) {
            viewHolder.tv_school_distance.setVisibility(View.VISIBLE);
            viewHolder.tv_school_distance.setText(StringUtils.formatDouble(bean.getDistance()));
        } else {
            viewHolder.tv_school_distance.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches one row's TextViews; a single instance lives in the tag of each inflated row.
     */
    static class ViewHolder {
        TextView tv_schoolName;
        TextView tv_school_address;
        TextView tv_school_distance;
    }
}
