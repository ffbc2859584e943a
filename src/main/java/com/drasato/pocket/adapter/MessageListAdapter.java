/*
 * Feeds a ListView with MessageItemBean rows, each showing an icon and a fixed title chosen by
 * type, a date built from createTime, and the message title. The adapter holds the caller's list
 * itself rather than a copy, so deleteItem and LoadMoreData change that list and setData swaps the
 * reference.
 */
package com.drasato.pocket.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.MessageItemBean;
import com.drasato.pocket.utils.TimeUtils;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private List<MessageItemBean> mItems;

    public MessageListAdapter(List<MessageItemBean> list) {
        mItems = list;
        notifyDataSetChanged();
    }

    public void deleteItem(int positon){
        mItems.remove(positon);
        notifyDataSetChanged();
    }

    public void setData(List<MessageItemBean> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void LoadMoreData(List<MessageItemBean> datas) {
        this.mItems.addAll(datas);
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty, but deleteItem and LoadMoreData need a non-null list.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public MessageItemBean getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int positon, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its views are cached in the tag; a recycled row reuses the
        // cached holder.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_meg_item_layout, viewGroup, false);
            holder = new ViewHolder();
            holder.ivType = (ImageView) view.findViewById(R.id.iv_type);
            holder.name = (TextView) view.findViewById(R.id.tv_title);
            holder.dateStr = (TextView) view.findViewById(R.id.tv_date);
            holder.containt = (TextView) view.findViewById(R.id.tv_containt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MessageItemBean messageItemBean = mItems.get(positon);
        // Type 2 gets the video icon and one title; every other value, 0 included, gets the voice
        // icon and the other title.
        if (messageItemBean.type == 2) {
            holder.ivType.setImageResource(R.mipmap.icon_message_video);
            holder.name.setText(R.string.tv_message_notice);
        } else {
            holder.name.setText(R.string.message_notice);
            holder.ivType.setImageResource(R.mipmap.icon_message_voice);
        }
        holder.dateStr.setText(TimeUtils.getDateFormat1(messageItemBean.createTime,0l));
        holder.containt.setText(messageItemBean.title);

        return view;
    }

    public static class ViewHolder {
        ImageView ivType;
        TextView name;
        TextView containt;
        TextView dateStr;
    }
}
