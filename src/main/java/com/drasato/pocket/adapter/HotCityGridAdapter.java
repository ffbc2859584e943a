/*
 * Supplies a fixed array of nine city names to a grid. Each cell is a cp_item_hot_city_gridview
 * view showing one name, and getItem returns that name so a click handler can read the chosen
 * city.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasato.pocket.R;

/**
 * 城市选择页的热门城市
 */
public class HotCityGridAdapter extends BaseAdapter {
    /**
     * Array order is display order; getCount, getItem and getView all index into it, so adding a
     * name adds a cell.
     */
    private static final String[] HOT_CITIES = {"北京", "上海", "广州", "深圳", "天津", "武汉", "南京", "西安", "杭州"};
    private LayoutInflater inflater;

    public HotCityGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return HOT_CITIES.length;
    }

    @Override
    public String getItem(int position) {
        return HOT_CITIES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when one is given; the text is set on every call either way.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cp_item_hot_city_gridview, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_hot_city_name)).setText(HOT_CITIES[position]);
        return convertView;
    }
}
