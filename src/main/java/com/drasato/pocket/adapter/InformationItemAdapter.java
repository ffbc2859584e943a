/*
 * Shows a list of TouTiaoItemBean news items in a RecyclerView, each row with a title that is
 * greyed when its aid is among the read ids, a publish date, an optional cover image and a
 * tag-stripped source label. Callers replace the rows with Updata or append to them with
 * LoadMoreData. In edit mode each row shows a toggle whose state lives in the bean's isSelected
 * field, so getSelectItems and deleteSelectItemId read the selection straight from the beans. The
 * optional CancleSelectedAllListener is told when a row is deselected and when a removal leaves
 * the list empty.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.model.TouTiaoItemBean;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InformationItemAdapter extends RecyclerView.Adapter<InformationItemAdapter.ViewHolder> {
    /**
     * The adapter's own list: the constructors and Updata copy the caller's elements into it, so
     * later adds or removes on the caller's list do not reach it, while the bean objects
     * themselves and their isSelected flags are shared.
     */
    public List<TouTiaoItemBean> datas = new ArrayList<TouTiaoItemBean>();
    private OnClickListener clickListener;

    private int selectPosition = -1;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
    private boolean isEdit;// 是否处于可编辑状态
    /**
     * While true, every row bound in onBindViewHolder is forced to selected, including beans
     * appended later by LoadMoreData; it is cleared by selectAll(false), by setIsEdit or by
     * deselecting any row.
     */
    private boolean isSelectAll;

    private CancleSelectedAllListener cancleSelectListener;

    public interface OnClickListener {
        void OnItemClick(int position, TouTiaoItemBean model);
    }

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.banner_default)
            // 加载过程中显示默认图
            .showImageOnFail(R.mipmap.banner_default)
            // 加载图片出现问题时，显示默认图
            .showImageForEmptyUri(R.mipmap.banner_default)
            // 图片地址为空时显示默认图
            .cacheInMemory(true)// 是否内存缓存
            .cacheOnDisk(true)// 是否启用硬盘缓存
            .build();

    /**
     * aid values of items already read; setIds copies into this list without refreshing, so new
     * marks show on the next rebind.
     */
    private List<String> ids = new ArrayList<String>();
    private Context context;

    /**
     * Without a CancleSelectedAllListener, emptying the list shows no empty view and deselecting a
     * row notifies nobody.
     */
    public InformationItemAdapter(Context context, List<TouTiaoItemBean> datas) {
        this.context = context;
        this.datas.clear();
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    public InformationItemAdapter(Context context, List<TouTiaoItemBean> datas,CancleSelectedAllListener cancleSelectListener) {
        this.context = context;
        this.datas.clear();
        this.datas.addAll(datas);
        this.cancleSelectListener = cancleSelectListener;
        this.notifyDataSetChanged();

    }

    public void setIds(List<String> ids) {
        this.ids.clear();
        this.ids.addAll(ids);
    }

    public void setCheckItem(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A position at or past the end removes nothing, but the empty check and the refresh still
     * run.
     */
    public void removeItem(int positon) {
        if (datas.size() > positon) {
            datas.remove(positon);
        }
        if (datas.size() == 0 && cancleSelectListener != null){
            cancleSelectListener.showEmptyView();
        }
        notifyDataSetChanged();
    }

    /**
     * Switching mode in either direction clears isSelectAll as well as each bean's flag.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        selectAll(false);// 先全都设置为未选中
        notifyDataSetChanged();
    }

    /**
     * 全选 或者全不选
     */
    public void selectAll(boolean isSelect) {
        isSelectAll = isSelect;
        for (TouTiaoItemBean model : datas) {
            model.isSelected = isSelect;
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中条目的model
     */
    public List<TouTiaoItemBean> getSelectItems() {
        List<TouTiaoItemBean> courses = new ArrayList<>();
        for (TouTiaoItemBean model : datas) {
            if (model.isSelected) {
                courses.add(model);
            }
        }
        return courses;
    }

    /**
     * 删除选中条目
     */
    public void deleteSelectItemId() {
        // 要倒序遍历,否则删除会出错
        for (int i = datas.size() - 1; i >= 0; i--) {
            // Example: [A*, B, C*], with * marking selected items, is visited at indices 2, 1, 0,
            // which removes C and then A and leaves [B]; a forward loop would skip the element
            // that shifts into a removed slot. Null entries are kept.
            TouTiaoItemBean model = datas.get(i);
            if (model != null) {
                if (model.isSelected) {
                    datas.remove(i);
                }
            }
        }
        if (datas.size() == 0 && cancleSelectListener != null){
            cancleSelectListener.showEmptyView();
        }

        notifyDataSetChanged();
    }

    /**
     * 删除所有条目
     */
    public void deleteAllItems() {
        // Clearing always leaves the list empty, so showEmptyView always fires when a listener is
        // set.
        datas.clear();
        if (datas.size() == 0 && cancleSelectListener != null){
            cancleSelectListener.showEmptyView();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows; beans from the new list keep whatever isSelected value they carry.
     */
    public void Updata(List<TouTiaoItemBean> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    public void LoadMoreData(List<TouTiaoItemBean> datas) {
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_information,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (datas != null && datas.get(position) != null) {
            final TouTiaoItemBean cmsToutiao = datas.get(position);
            // Writing the flag into the bean, not just the view, lets getSelectItems count this
            // row even when it was added after selectAll(true).
            if (isSelectAll) {
                cmsToutiao.isSelected = true;
            }

            if (isEdit) {
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
                if (cmsToutiao.isSelected) {
                    viewHolder.ivSelect.setImageResource(R.mipmap.btn_select02);
                } else {
                    viewHolder.ivSelect.setImageResource(R.mipmap.btn_select01);
                }
            } else {
                viewHolder.ivSelect.setVisibility(View.GONE);
            }
            // The listener toggles the bean captured for this bind; deselecting also drops
            // select-all, so later binds stop re-selecting rows, and it tells the host through
            // cancleSelectedAll.
            viewHolder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (cmsToutiao.isSelected) {
                        cmsToutiao.isSelected = false;//当前位置的值为false
                        isSelectAll = false;
                        //取消全选状态
                        if (cancleSelectListener != null) {
                            cancleSelectListener.cancleSelectedAll();
                        }
                    } else {
                        cmsToutiao.isSelected = true;
                    }
                    notifyDataSetChanged();

                }
            });
            if (ids.contains(datas.get(position).aid)) {// 判断这条数据是否已经被阅读过了
                viewHolder.mTitle.setTextColor(UIUtils.getColor(R.color.color_999999));
            } else {
                viewHolder.mTitle.setTextColor(UIUtils.getColor(R.color.color_222222));
            }
            viewHolder.mTitle.setText(datas.get(position).title);
            // pubdate holds whole seconds as text and is scaled to milliseconds, e.g. "1500000000"
            // becomes 1500000000000; non-numeric text makes Long.valueOf throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(datas.get(position).pubdate))
                viewHolder.mPubDate.setText(TimeUtils.getDateFormat1(null, Long.valueOf(datas.get(position).pubdate)* 1000l));
            // The source label's max width is 110dp when a cover is shown and 220dp otherwise,
            // leaving room for the image.
            if (!TextUtils.isEmpty(datas.get(position).litpic)) {
                viewHolder.mCover.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(datas.get(position).litpic, viewHolder.mCover, options);
                viewHolder.mSource.setMaxWidth(UIUtils.dip2px(110));
            } else {
                viewHolder.mCover.setVisibility(View.GONE);
                viewHolder.mSource.setMaxWidth(UIUtils.dip2px(220));
            }
            // Source text comes from source, falling back to text_custom, with all spaces removed;
            // when both are empty the label is hidden and set to an empty string.
            String source = "";
            if (!TextUtils.isEmpty(datas.get(position).source)) {
                source = datas.get(position).source;
                if (source != null) {
                    source = source.replace(" ","");
                }
                viewHolder.mSource.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(datas.get(position).text_custom)) {
                source = datas.get(position).text_custom;
                if (source != null) {
                    source = source.replace(" ","");
                }
                viewHolder.mSource.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSource.setVisibility(View.GONE);
            }

            source = stripTags(source);
            viewHolder.mSource.setText(source);

            viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (clickListener != null) {
                        clickListener.OnItemClick(position, cmsToutiao);
                    }
                }
            });

        }
    }

    // 递归去掉来源文字中的 <...> 标签
    private String stripTags(String source) {
        // Removes the first <...> span, along with every identical span elsewhere via replace,
        // then recurses until no '<' has a later '>'. Example: "a<b>c</b>" loses "<b>" to give
        // "ac</b>", then loses "</b>" to give "ac"; a lone '<' as in "a<b" is kept.
        if (source.contains("<") && source.indexOf(">", source.indexOf("<")) != -1) {
            source = source.replace(source.substring(source.indexOf("<"), source.indexOf(">", source.indexOf("<")) + 1), "");
            if (source.contains("<") && source.contains(">")) {
                stripTags(source);
            }
            source = stripTags(source);
        }
        return source;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the row's child views once per inflated row so that later binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mContainer;
        public ImageView mCover;
        public TextView mTitle;
        public TextView mSource;
        public TextView mPubDate;
        public ImageView ivSelect;
        public TextView dateStr;

        public ViewHolder(View view) {
            super(view);
            mContainer = (RelativeLayout) view.findViewById(R.id.item_information_container);
            mCover = (ImageView) view.findViewById(R.id.item_information_cover);
            mTitle = (TextView) view.findViewById(R.id.item_information_info_title);
            mSource = (TextView) view.findViewById(R.id.item_information_info_source);
            mPubDate = (TextView) view.findViewById(R.id.item_information_info_pubdate);
            ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            dateStr = (TextView) view.findViewById(R.id.tv_date);
        }
    }

    /**
     * cancleSelectedAll fires when the user deselects a row; showEmptyView fires when removeItem,
     * deleteSelectItemId or deleteAllItems leave no rows.
     */
    public interface CancleSelectedAllListener{
        void cancleSelectedAll();

        void showEmptyView();
    }


}
