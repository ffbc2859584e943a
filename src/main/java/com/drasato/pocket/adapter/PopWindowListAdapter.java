/*
 * Supplies a pop-up menu's three fixed entries, each an icon and a title string resource, and
 * binds them into rows.
 */
package com.drasato.pocket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.PopWindowItemInfo;
import com.drasato.pocket.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PopWindowListAdapter extends BaseAdapter {
    private List<PopWindowItemInfo> mItems;

    /**
     * The order of adding fixes each entry's position: homeqrcode at 0, shoppingcar at 1, message
     * at 2.
     */
    public PopWindowListAdapter() {
        mItems = new ArrayList<>();
        mItems.add(new PopWindowItemInfo(R.mipmap.home_icon_code, R.string.homeqrcode));
        mItems.add(new PopWindowItemInfo(R.mipmap.shoppingcar, R.string.shoppingcar));
        mItems.add(new PopWindowItemInfo(R.mipmap.message, R.string.message));
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public PopWindowItemInfo getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        PopwindowHolder holder = null;
        // The two child views are looked up only when a row is inflated; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popwindow_listview_item, parent, false);
            holder = new PopwindowHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_pop_item_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);

            convertView.setTag(holder);
        } else {
            holder = (PopwindowHolder) convertView.getTag();
        }
        // title holds a string resource id, which UIUtils.getString turns into text here, while
        // ImgResId goes straight to setImageResource.
        holder.name.setText(UIUtils.getString(mItems.get(position).title));
        holder.icon.setImageResource(mItems.get(position).ImgResId);
        return convertView;
    }

    public static class PopwindowHolder {
        TextView name;
        ImageView icon;
    }

}
