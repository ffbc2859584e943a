/*
 * Feeds a ListView with teacher article items and supports an edit mode in which rows can be
 * ticked and bulk-deleted. Selection lives on each item's isSelected flag, while isSelectAll and
 * isEdit are held by the adapter; getView reads all three on every bind, and each mutating method
 * ends with notifyDataSetChanged so the rows follow. The optional CancleSelectedAllListener is
 * told when a single item is unticked, when a row is clicked, and when a removal leaves the list
 * empty. Clicking a row builds a query URL from the item, the selected city and the user values,
 * then opens it.
 */
package com.drasato.pocket.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.TouTiaoItemBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.util.ArrayList;
import java.util.List;

public class FamousTeacherListViewAdapter extends BaseAdapter {
    /**
     * The constructors and setData keep the caller's list by reference, so removals and appends
     * here change that list too; it must be mutable for those methods.
     */
    private List<TouTiaoItemBean> mItems = new ArrayList<>();

    public FamousTeacherListViewAdapter(List<TouTiaoItemBean> items) {
        this.mItems = items;
    }


    public FamousTeacherListViewAdapter(List<TouTiaoItemBean> items, CancleSelectedAllListener cancleSelectListener) {
        this.mItems = items;
        this.cancleSelectListener = cancleSelectListener;
        notifyDataSetChanged();

    }


    public void setData(List<TouTiaoItemBean> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Removes by index and, if that empties the list, asks the listener to show its empty state.
     */
    public void removeItem(int positon) {
        mItems.remove(positon);

        if (mItems.size() == 0 && cancleSelectListener != null) {
            cancleSelectListener.showEmptyView();
        }

        notifyDataSetChanged();
    }

    /**
     * 加载更多数据
     */
    public void LoadMoreData(List<TouTiaoItemBean> datas) {
        // Appends to the existing list and redraws; items added while isSelectAll is true show as
        // ticked once getView binds them.
        mItems.addAll(datas);
        notifyDataSetChanged();
    }

    public void LoadMoreData(TouTiaoItemBean data) {
        mItems.add(data);
        notifyDataSetChanged();
    }


    /**
     * While true, each normal row shows its selection image, ticked or unticked according to the
     * item's isSelected flag.
     */
    private boolean isEdit;

    /**
     * Host callbacks: cancleSelectedAll fires when one item is unticked, clickPosition before a
     * row click opens its page, and showEmptyView after a removal leaves the list empty.
     */
    public interface CancleSelectedAllListener {

        void cancleSelectedAll();

        void clickPosition(int position, TouTiaoItemBean itemBean);

        void showEmptyView();
    }


    /**
     * Every change of edit mode, whether on or off, clears all selections and the select-all flag.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        selectAll(false);
        notifyDataSetChanged();
    }

    private CancleSelectedAllListener cancleSelectListener;


    /**
     * While true, getView marks every normal row it binds as selected; unticking any single item
     * clears it.
     */
    private boolean isSelectAll;

    /**
     * 全选或反选
     */
    public void selectAll(boolean isSelect) {
        // Sets the flag and every item's isSelected together, so getSelectItems and
        // deleteSelectItemId see the same selection the rows show.
        isSelectAll = isSelect;
        for (TouTiaoItemBean model : mItems) {
            model.isSelected = isSelect;
        }

        notifyDataSetChanged();
    }


    /**
     * 获取当前选中的item
     */
    public List<TouTiaoItemBean> getSelectItems() {
        // Builds a new list of the selected items in list order; changing the result leaves the
        // adapter's list untouched.
        List<TouTiaoItemBean> courses = new ArrayList<>();
        for (TouTiaoItemBean model : mItems) {
            if (model.isSelected) {
                courses.add(model);
            }
        }

        return courses;
    }

    public void deleteSelectItemId() {
        // Walks backward so that removing index i does not shift indices still to be visited: with
        // items 1 and 2 selected in a list of four, index 2 and then index 1 are removed, whereas
        // a forward walk would skip the item that slides into index 1.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            TouTiaoItemBean model = mItems.get(i);
            // Null entries are skipped and stay in the list.
            if (model != null) {
                if (model.isSelected) {
                    mItems.remove(i);
                }
            }
        }

        if (mItems.size() == 0 && cancleSelectListener != null) {
            cancleSelectListener.showEmptyView();
        }

        notifyDataSetChanged();
    }

    public void deleteAllItems() {
        mItems.clear();

        // After clear the size is always zero, so the listener is told whenever one is set.
        if (mItems.size() == 0 && cancleSelectListener != null) {
            cancleSelectListener.showEmptyView();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as empty rather than throwing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public TouTiaoItemBean getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views are looked up only when no recycled view is passed in;
        // otherwise the holder comes from the tag.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.famous_teacher_listview_item, parent, false);
            holder = new ViewHolder();
            holder.llcontainer = (LinearLayout) view.findViewById(R.id.ll_container);
            holder.name = (TextView) view.findViewById(R.id.tv_title);
            holder.jianjie = (TextView) view.findViewById(R.id.tv_jianjie);
            holder.actName = (TextView) view.findViewById(R.id.tv_act_name);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.publicTime = (TextView) view.findViewById(R.id.tv_public_time);
            holder.ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            holder.dateStr = (TextView) view.findViewById(R.id.tv_date);
            holder.line = view.findViewById(R.id.view_line);
            holder.viewBottom = view.findViewById(R.id.view_bottom);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TouTiaoItemBean famoustTeacherItemBean = mItems.get(position);
        // Reset before branching, because a recycled view may have been hidden by an earlier
        // placeholder row.
        holder.llcontainer.setVisibility(View.VISIBLE);
        // An isNullMore item is a placeholder: its content is hidden and only the bottom view
        // shows, and none of the text, image, selection or listeners below is bound for it.
        if (famoustTeacherItemBean.isNullMore) {
            holder.llcontainer.setVisibility(View.GONE);
            holder.viewBottom.setVisibility(View.VISIBLE);
        } else {
            holder.viewBottom.setVisibility(View.GONE);
            // The last row hides its divider; INVISIBLE rather than GONE keeps the divider's space
            // in the layout.
            if (position == mItems.size() - 1) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            if (isSelectAll) {
                famoustTeacherItemBean.isSelected = true;
            }

            if (isEdit) {
                holder.ivSelect.setVisibility(View.VISIBLE);
                if (famoustTeacherItemBean.isSelected) {
                    holder.ivSelect.setImageResource(R.mipmap.btn_select02);
                } else {
                    holder.ivSelect.setImageResource(R.mipmap.btn_select01);
                }
            } else {
                holder.ivSelect.setVisibility(View.GONE);
            }

            // Unticking also clears isSelectAll and calls cancleSelectedAll; ticking notifies
            // nobody, and either way the list is redrawn.
            holder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (famoustTeacherItemBean.isSelected) {
                        famoustTeacherItemBean.isSelected = false;
                        isSelectAll = false;
                        if (cancleSelectListener != null) {
                            cancleSelectListener.cancleSelectedAll();
                        }
                    } else {
                        famoustTeacherItemBean.isSelected = true;
                    }
                    notifyDataSetChanged();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The listener hears of the click first, and the article page opens whether or
                    // not a listener is set.
                    if (cancleSelectListener != null) {

                        cancleSelectListener.clickPosition(position, famoustTeacherItemBean);

                    }
                    // cityId comes from the currently selected city, which must be non-null;
                    // sTitle goes through Uri.encode so spaces and & in the title cannot break the
                    // query; accessToken and userId are appended only when non-empty.
                    String targetUrl = UrlConstants.CHANGE_HOST + "/appweb/teacher/teacherArticle.html?" +
                            "cityId=" + UserInfoManager.getInstance().getSelectedCityInfo().Id +
                            "" +
                            "&typeid=" + famoustTeacherItemBean.typeid +
                            "&sTitle=" + Uri.encode(famoustTeacherItemBean.stitle);

                    if (!TextUtils.isEmpty(Constants.ACCESS_TOKEN)) {
                        targetUrl = targetUrl + "&accessToken=" + Constants.ACCESS_TOKEN;
                    }
                    if (!TextUtils.isEmpty(Constants.USER_ID)) {
                        targetUrl = targetUrl + "&userId=" + Constants.USER_ID;
                    }
                    IntentTool.startActivityFamousTeacher(parent.getContext(), targetUrl);
                }
            });

            holder.name.setText(famoustTeacherItemBean.stitle);
            String textCustom = famoustTeacherItemBean.text_custom;
            String teacherDes = "";
            if (!TextUtils.isEmpty(textCustom)) {
                // split takes a regex, so the pipe is escaped to split on a literal |; only the
                // first segment is used, e.g. a|b gives a.
                String[] split = textCustom.split("\\|");
                if (split != null && split.length > 0) {
                    teacherDes = split[0];
                }
            }
            // With a writer the line reads writer, a space, then the description; without one it
            // shows only the description.
            holder.jianjie.setText(TextUtils.isEmpty(famoustTeacherItemBean.writer) ? teacherDes : famoustTeacherItemBean.writer + " " + teacherDes);
            holder.actName.setText(famoustTeacherItemBean.title);
            ImageLoader.getInstance().displayImage(famoustTeacherItemBean.litpic, holder.icon);

            // The formatted item date is followed by the 更新 suffix.
            holder.publicTime.setText(TimeUtils.getDateFormat2(famoustTeacherItemBean.date, 0L) + "更新");
        }
        return view;
    }

    /**
     * Holds one row's views; getView stores it as the inflated view's tag.
     */
    public static class ViewHolder {
        LinearLayout llcontainer;
        TextView name;
        TextView jianjie;
        TextView publicTime;
        ImageView icon;
        TextView actName;
        public ImageView ivSelect;
        TextView dateStr;

        View line;
        View viewBottom;

    }

}
