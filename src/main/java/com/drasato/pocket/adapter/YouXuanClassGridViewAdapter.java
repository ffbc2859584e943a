/*
 * Shows BannerBean items in a grid. Each cell has the item's name and an image loaded through
 * Universal Image Loader's singleton. The image address is a fixed prefix followed by
 * item.getContent(), so content is expected to hold a path rather than a full address. setData
 * replaces the list and refreshes.
 */
package com.drasato.pocket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.model.BannerBean;

import java.util.List;

/**
 * 首页优选专题
 */
public class YouXuanClassGridViewAdapter extends BaseAdapter {
    private List<BannerBean> mItems;

    public YouXuanClassGridViewAdapter(List<BannerBean> items) {
        this.mItems = items;
    }

    public void setData(List<BannerBean> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public BannerBean getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youxuan_class_grid, parent, false);
        }
        BannerBean item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tv_youxuan_name)).setText(item.getName());
        // displayImage loads asynchronously and sets the ImageView when the image is ready; a
        // recycled cell is handed the request for its current position.
        ImageLoader.getInstance().displayImage("http://cdn.example/new_www" + item.getContent(),
                (ImageView) convertView.findViewById(R.id.iv_youxuan_pic));
        return convertView;
    }
}
