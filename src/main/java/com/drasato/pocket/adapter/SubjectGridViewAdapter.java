/*
 * Feeds a grid of subject categories, one name and one local icon per cell. The adapter keeps the
 * caller's list by reference, and setData swaps it and redraws. getView reuses recycled cells
 * through a tag-stored holder and picks the icon by matching the category's icon name against a
 * fixed set of names.
 */
package com.drasato.pocket.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.SouKeCategoryBean;

import java.util.List;

public class SubjectGridViewAdapter extends BaseAdapter {
    /**
     * items数据源
     */
    private List<SouKeCategoryBean> mItems = null;

    /**
     * Stores the list reference without copying; null is allowed and shows an empty grid.
     */
    public SubjectGridViewAdapter(List<SouKeCategoryBean> Items) {
        super();
        this.mItems = Items;
    }

    /**
     * 重新刷新数据源
     */
    public void setData(List<SouKeCategoryBean> Items) {
        this.mItems = Items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so getView is never asked to read it.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public SouKeCategoryBean getItem(int position) {
        // Null when no list is set; otherwise an out-of-range position throws from the list.
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    /**
     * Cached on each inflated cell through setTag, so recycled cells skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        /**
         * 功能列显示的文字 item_name
         */
        TextView name;
        /**
         * 功能列显示的图片 item_icon
         */
        ImageView icon;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating with a null root means the item layout's root layout parameters are not
            // applied from a parent.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_gridview_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null entries leave the recycled cell showing whatever it last displayed.
        if (mItems != null && mItems.get(position) != null) {
            holder.name.setText(mItems.get(position).getName());
            if(TextUtils.isEmpty(mItems.get(position).getIconName())){
                holder.icon.setImageResource(R.mipmap.youxue);
            }else {
                holder.icon.setImageResource(getImageRes(mItems.get(position).getIconName()));
            }
        }
        return convertView;
    }

    /**
     * 获取本地的图片资源
     */
    public int getImageRes(String iconName) {
        // Exact, case-sensitive comparisons; a null, unknown or unmatched name falls through to
        // the default icon, the same one used when the icon name is empty.
        if ("xueqianfudao".equals(iconName)) {
            return R.mipmap.xueqianfudao;
        } else if ("yingyuxuexi".equals(iconName)) {
            return R.mipmap.yingyuxuexi;
        } else if ("xiaoxuefudao".equals(iconName)) {
            return R.mipmap.xiaoxuefudao;
        } else if ("zhongxuefudao".equals(iconName)) {
            return R.mipmap.zhongxuefudao;
        } else if ("gaozhongsheng".equals(iconName)) {
            return R.mipmap.gaozhongsheng;
        } else if ("daxuekaoshi".equals(iconName)) {
            return R.mipmap.daxuekaoshi;
        } else if ("zaizhirenshi".equals(iconName)) {
            return R.mipmap.zaizhirenshi;
        } else if ("chuguoliuxue".equals(iconName)) {
            return R.mipmap.chuguoliuxue;
        } else if ("dongxialingying".equals(iconName)) {
            return R.mipmap.dongxialinying;
        } else if ("xiaoyuzhong".equals(iconName)) {
            return R.mipmap.xiaoyuzhong;
        } else if("all".equals(iconName)){
            return R.mipmap.quanbupindao;
        }
        return R.mipmap.youxue;
    }

}
