/*
 * Shows search-result courses in a RecyclerView and keeps a per-course selection state for an edit
 * mode. Each list mutator (replace, append, remove one, remove selected, clear) edits the
 * adapter's own list and then redraws everything with notifyDataSetChanged, so binds always read
 * current positions. In edit mode each row shows a select icon that reads and toggles the model's
 * isSelected flag; isSelectAll and isEdit are shared between the select-all, edit-mode and bind
 * paths. Tapping a row opens a web detail page built from the course code and city. The optional
 * CancleSelectedAllListener hears about deselection, row clicks and the list becoming empty.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.SearchResultModel;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UrlConstants;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    /**
     * The adapter owns this list: constructors and Updata copy the caller's entries into it, so
     * later changes to the caller's list do not show here, while the model objects themselves are
     * shared.
     */
    private List<SearchResultModel.ClassModel> datas = new ArrayList<SearchResultModel.ClassModel>();
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private boolean isEdit;
    private CancleSelectedAllListener cancleSelectListener;
    /**
     * While true, every bind forces its item selected; only deselecting a row's icon or
     * selectAll(false) clears it.
     */
    private boolean isSelectAll;

    public SearchResultAdapter(Context context, List<SearchResultModel.ClassModel> datas) {
        imageLoader = ImageLoader.getInstance();
        // One placeholder serves for loading, failure and empty URIs, and the empty-string
        // fallback in onBindViewHolder depends on it. The no-argument Handler binds to the calling
        // thread's Looper, so the adapter has to be built on a thread that has one, such as the
        // main thread.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.photo_default)
                .showImageOnFail(R.mipmap.photo_default).showImageOnLoading(R.mipmap.photo_default)
                .cacheInMemory(true)
                .handler(new Handler())
                .build();

        this.context = context;
        this.datas.clear();
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    /**
     * Same setup as the first constructor plus the listener; with the first constructor the
     * listener stays null and every callback is skipped.
     */
    public SearchResultAdapter(Context context, List<SearchResultModel.ClassModel> datas, CancleSelectedAllListener cancleSelectListener) {
        imageLoader = ImageLoader.getInstance();
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.photo_default)
                .showImageOnFail(R.mipmap.photo_default).showImageOnLoading(R.mipmap.photo_default)
                .cacheInMemory(true)
                .handler(new Handler())
                .build();
        this.context = context;
        this.datas.clear();
        this.datas.addAll(datas);
        this.cancleSelectListener = cancleSelectListener;
        this.notifyDataSetChanged();
    }

    /**
     * 在适配器中提供一个删除的方法，之后直接刷新界面
     */
    public void removeItem(int positon) {
        //删除数据源,移除集合中当前下标的数据
        if (datas.size() > positon) {
            // Runs only when positon is below the size; a position at or past the end removes
            // nothing but the list is still redrawn.
            datas.remove(positon);
        }
        if (datas.size() == 0) {
            if (cancleSelectListener != null) {
                cancleSelectListener.showEmptyView();
            }
        }
        // 刷新界面
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving edit mode always clears every selection through selectAll(false) before
     * the redraw.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
        selectAll(false);
        notifyDataSetChanged();
    }

    /**
     * Sets the flag and every current item; while the flag stays true, items appended later by
     * LoadMoreData are also marked selected when they are bound.
     */
    public void selectAll(boolean isSelect) {
        isSelectAll = isSelect;
        for (SearchResultModel.ClassModel model : datas) {
            model.isSelected = isSelect;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding the same model objects, in display order; empty when nothing is
     * selected.
     */
    public List<SearchResultModel.ClassModel> getSelectCourse() {
        List<SearchResultModel.ClassModel> courses = new ArrayList<>();
        for (SearchResultModel.ClassModel model : datas) {
            if (model.isSelected) {
                courses.add(model);
            }
        }
        return courses;
    }

    public void deleteSelectCourseId() {
        // Walks from the end so a removal never shifts an entry not yet visited: with three items
        // and selections at 1 and 2, index 2 goes first, then 1, leaving the item at 0. Null
        // entries are kept.
        for (int i = datas.size() - 1; i >= 0; i--) {
            SearchResultModel.ClassModel model = datas.get(i);
            if (model != null) {
                if (model.isSelected) {
                    datas.remove(i);
                }
            }
        }
        if (datas.size() == 0) {
            if (cancleSelectListener != null) {
                cancleSelectListener.showEmptyView();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * clear always leaves the list empty, so showEmptyView fires whenever a listener is set.
     */
    public void deleteAllCourse() {
        datas.clear();
        if (datas.size() == 0) {
            if (cancleSelectListener != null) {
                cancleSelectListener.showEmptyView();
            }
        }
        notifyDataSetChanged();
    }

    public void Updata(List<SearchResultModel.ClassModel> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    /**
     * Appends after the existing entries and redraws the whole list rather than only the new
     * range.
     */
    public void LoadMoreData(List<SearchResultModel.ClassModel> datas) {
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    /**
     * The view type is ignored; every row uses the same layout.
     */
    public SearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_result, viewGroup, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(SearchResultAdapter.ViewHolder viewHolder, final int position) {
        if (datas != null && datas.get(position) != null) {
            final SearchResultModel.ClassModel classModel = datas.get(position);
            // The listener captures the bind-time position and reads datas.get(position) at click
            // time; this holds because every mutator redraws, which rebinds rows with fresh
            // positions.
            viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (cancleSelectListener != null) {
                        cancleSelectListener.clickPosition(position, classModel);
                    }
                    // Falls back to the user's selected city when the course has no cityId; token
                    // and user id are appended only when non-empty.
                    String city = TextUtils.isEmpty(datas.get(position).cityId) ? UserInfoManager.getInstance().getSelectedCityInfo().Id : datas.get(position).cityId;
                    String url = UrlConstants.CHANGE_HOST + "/appweb/souke/classDetails.html?cityId=" + city + "&sCode=" + datas.get(position).Code;
                    if (!TextUtils.isEmpty(Constants.ACCESS_TOKEN)) {
                        url = url + "&accessToken=" + Constants.ACCESS_TOKEN;
                    }
                    if (!TextUtils.isEmpty(Constants.USER_ID)) {
                        url = url + "&userId=" + Constants.USER_ID;
                    }
                    CommonWebViewActivity.start(context, url);
                }
            });
            // This writes into the model during bind, which is how select-all reaches items bound
            // after selectAll(true).
            if (isSelectAll) {
                classModel.isSelected = true;
            }
            if (isEdit) {
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
                if (classModel.isSelected) {
                    viewHolder.ivSelect.setImageResource(R.mipmap.btn_select02);
                } else {
                    viewHolder.ivSelect.setImageResource(R.mipmap.btn_select01);
                }
            } else {
                viewHolder.ivSelect.setVisibility(View.GONE);
            }

            // Deselecting also clears isSelectAll, so later binds stop forcing items back on, and
            // tells the listener; selecting never sets the flag, even if every item ends up
            // selected.
            viewHolder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (classModel.isSelected) {
                        classModel.isSelected = false;
                        isSelectAll = false;

                        if (cancleSelectListener != null) {
                            cancleSelectListener.cancleSelectedAll();
                        }
                    } else {
                        classModel.isSelected = true;
                    }
                    notifyDataSetChanged();
                }
            });

            // May be overwritten below by the first entry of TeacherList.
            viewHolder.mTeacherName.setText(datas.get(position).teacherName);

            viewHolder.mSubTitle.setText(datas.get(position).Name);
            viewHolder.mTag.setText(datas.get(position).Code);

            viewHolder.mClassNum.setText(datas.get(position).LessonTimes+"课次");
            viewHolder.mAddress.setText(datas.get(position).LearnPlace);

            // Both dates need at least 10 characters, or substring throws; for example "2020-01-05
            // ..." becomes "2020/01/05". When either date is empty mTime is cleared.
            if (!TextUtils.isEmpty(datas.get(position).StartDate) && !TextUtils.isEmpty(datas.get(position).EndDate)) {
                viewHolder.mTime.setText(datas.get(position).StartDate.substring(0, 10).replaceAll("-", "/") + "至" + datas.get(position).EndDate.substring(0, 10).replaceAll("-", "/"));
            } else {
                viewHolder.mTime.setText("");
            }
            // Whole prices drop the decimal: 199.0 shows as "¥199", while 199.5 keeps "¥199.5".
            if (datas.get(position).Price == Math.round(datas.get(position).Price)){
                viewHolder.mPrice.setText("¥" + Math.round(datas.get(position).Price));
            } else {
                viewHolder.mPrice.setText("¥" + datas.get(position).Price);
            }

            // Image source order: first teacher's logo appended to a fixed prefix, then the
            // course's own NewLogoUrl as a full URL, then nothing.
            if (datas.get(position).TeacherList != null && datas.get(position).TeacherList.size() > 0) {
                viewHolder.mTeacherName.setText(datas.get(position).TeacherList.get(0).Name);
                imageLoader.displayImage("http://img.pocketapp.example/TeacherIMG/" + datas.get(position).TeacherList.get(0).NewLogoUrl, viewHolder.img, options);
            } else if (!TextUtils.isEmpty(datas.get(position).NewLogoUrl)) {
                imageLoader.displayImage(datas.get(position).NewLogoUrl, viewHolder.img, options);
            } else {
                // An empty URI makes the loader show the placeholder, which also clears any image
                // left in a recycled row.
                imageLoader.displayImage("", viewHolder.img, options);
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Returns the default type, so the adapter has a single view type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /**
     * Holds the row's views, looked up once per inflated row so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mContainer;
        public ImageView img;
        public TextView mTeacherName;
        public TextView mSubTitle, mTag;
        public TextView mRemainNum;
        public TextView mClassNum;
        public TextView mAddress, mTime;
        public TextView mPrice;
        public ImageView ivSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (LinearLayout) itemView.findViewById(R.id.item_search_result_container);
            img = (ImageView) itemView.findViewById(R.id.item_search_result_img);
            mSubTitle = (TextView) itemView.findViewById(R.id.item_search_result_title);
            mTag = (TextView) itemView.findViewById(R.id.item_search_result_class_tag);
            mRemainNum = (TextView) itemView.findViewById(R.id.item_search_result_remain_num);
            mClassNum = (TextView) itemView.findViewById(R.id.item_search_result_class_number);
            mAddress = (TextView) itemView.findViewById(R.id.item_search_result_tv_address);
            mTime = (TextView) itemView.findViewById(R.id.item_search_result_tv_start_time);
            mPrice = (TextView) itemView.findViewById(R.id.item_search_result_price_txt);
            mTeacherName = (TextView) itemView.findViewById(R.id.item_search_result_teacher_name);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);

        }

    }

    /**
     * cancleSelectedAll fires when a selected row's icon is deselected, clickPosition fires before
     * the detail page opens, and showEmptyView fires after a removal or clear leaves the list
     * empty.
     */
    public interface CancleSelectedAllListener {
        void cancleSelectedAll();

        void clickPosition(int position, SearchResultModel.ClassModel classModel);

        void showEmptyView();
    }

}
