/*
 * Feeds a RecyclerView with course categories: each row shows one category's name and a wrapping
 * FlexboxLayout of tag views built from that category's children. onBindViewHolder rebuilds the
 * tag views on every bind. Each tag's click listener captures its child entry and opens either a
 * web page, for entries with a Url, or the search result screen with the category code and an
 * optional property filter. changeData swaps the whole model and redraws.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.SearchResultActivity;
import com.drasato.pocket.model.SearchClassCategoryInfo;
import com.drasato.pocket.utils.UIUtils;

public class CourseSubjectAdapter extends RecyclerView.Adapter<CourseSubjectAdapter.ViewHolder> {
    private Context context;
    /**
     * Each entry of datas is one row, and that entry's own datas are its clickable tags; the
     * top-level datas must be non-null for getItemCount and binding.
     */
    private SearchClassCategoryInfo model;

    public CourseSubjectAdapter(Context context, SearchClassCategoryInfo model) {
        this.context = context;
        this.model = model;
    }

    /**
     * Replaces the model by reference and redraws all rows.
     */
    public void changeData(SearchClassCategoryInfo model) {
        this.model = model;
        notifyDataSetChanged();
    }

    @Override
    public CourseSubjectAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent so its layout params apply, but not attached, since
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_subject, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseSubjectAdapter.ViewHolder viewHolder, int i) {
        viewHolder.mSubTitle.setText(model.datas.get(i).Name);
        // Clears the tags left from whatever row this recycled holder showed before; without it,
        // tags would pile up across binds.
        viewHolder.mBoxLayout.removeAllViews();

        // A row whose own datas is null keeps only its title.
        if (model.datas != null && model.datas.get(i).datas != null) {
            for (final SearchClassCategoryInfo data : model.datas.get(i).datas) {
                // Each tag sits in its own wrap-content LinearLayout inside the FlexboxLayout; the
                // 10dp right and 18dp bottom margins space the tags apart as they wrap onto new
                // lines.
                LinearLayout layout = new LinearLayout(context);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(0, 0, UIUtils.dip2px(10), UIUtils.dip2px(18));

                TextView textView = new TextView(context);
                textView.setTextColor(UIUtils.getColor(R.color.color_666666));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                textView.setBackgroundResource(R.drawable.search_course_selector);
                textView.setLayoutParams(ll);
                textView.setText(data.Name);
                layout.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        // Reports the click to the VdsAgent instrumentation before handling it.
                        VdsAgent.onClick(this, v);
                        if (!TextUtils.isEmpty(data.Url)) {//HTML跳转
                            String url = data.Url;
                            // For URLs containing this marker the category code is added as a
                            // query parameter, with & when a query string exists and ? otherwise,
                            // e.g. a URL ending in ?a=1 becomes ?a=1&categorycode=C.
                            if (url.contains("courses.example/MiddleSchool")) {
                                if (url.contains("?")) {
                                    url += "&categorycode=" + data.CategoryCode;
                                } else {
                                    url += "?categorycode=" + data.CategoryCode;
                                }
                            }
                            CommonWebViewActivity.start(context,url);
                        } else {//搜索结果页
                            // search_categorycode is always sent, while search_attr is added only
                            // when PropertyCondition is non-empty.
                            Intent intent = new Intent(context, SearchResultActivity.class);
                            intent.putExtra("search_categorycode", data.CategoryCode);
                            if (!TextUtils.isEmpty(data.PropertyCondition)) {
                                intent.putExtra("search_attr", data.PropertyCondition);
                            }
                            context.startActivity(intent);
                        }
                    }
                });
                viewHolder.mBoxLayout.addView(layout);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mSubTitle;
        public FlexboxLayout mBoxLayout;

        public ViewHolder(View view) {
            super(view);
            mSubTitle = (TextView) view.findViewById(R.id.item_course_subject_title);
            mBoxLayout = (FlexboxLayout) view.findViewById(R.id.item_course_subject_boxlayout);
        }
    }

    @Override
    public int getItemCount() {
        // One row per top-level category.
        return model.datas.size();
    }
}
