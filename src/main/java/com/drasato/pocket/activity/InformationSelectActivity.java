/*
 * Shows the channels of an InformationModel passed as the "data" extra in a grid and returns the
 * chosen position to the caller. The "position" extra marks the current channel, which the adapter
 * draws in a highlight color. Tapping a cell finishes with RESULT_OK and that index, while the
 * close icon finishes with RESULT_CANCELED.
 */
package com.drasato.pocket.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.model.InformationModel;
import com.drasato.pocket.utils.StatusBarUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.widget.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class InformationSelectActivity extends BaseActivity {

    private LinearLayout allContainer;
    private GridView mGridView;
    private ImageView imgClose;
    private MyAdapter adapter;
    /**
     * The adapter reads this list directly, and initializeData replaces its contents all at once.
     */
    private List<InformationModel> datas=new ArrayList<>();
    private SystemBarTintManager tintManager;
    private InformationModel model;
    /**
     * Defaults to 0 when the extra is absent, so the first channel is highlighted.
     */
    private int selectPosition;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_information_select);
    }

    @Override
    protected void initializeView() {
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this, R.color.color_f5f5f5);
        StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.StatusBarLightMode(this));
        allContainer = (LinearLayout) findViewById(R.id.activity_information_tab_all_container);
        mGridView = (GridView) findViewById(R.id.activity_information_tab_gridview);
        imgClose = (ImageView) findViewById(R.id.activity_information_tab_close_img);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void initializeData() {
        // A missing "data" extra leaves the list empty and the grid blank. The adapter is created
        // on the first call; later calls only notify it of the change before setting it again.
        model= (InformationModel) getIntent().getSerializableExtra("data");
        selectPosition=getIntent().getIntExtra("position",0);
        if (model!=null){
            datas.clear();
            datas.addAll(model.dataList);
        }
        if (adapter==null){
            adapter = new MyAdapter();
        }
        else {
            adapter.notifyDataSetChanged();
        }
        mGridView.setAdapter(adapter);
    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the tag holder, so the title color is set on every bind;
         * otherwise a reused view would keep the highlight of another position. The click listener
         * is also set again each time so that it captures the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView==null){
                convertView=View.inflate(InformationSelectActivity.this, R.layout.item_information_select,null);
                holder=new ViewHolder();
                holder.mTitle= (TextView) convertView.findViewById(R.id.item_information_select_title);
                convertView.setTag(holder);
            }
            else {
                holder= (ViewHolder) convertView.getTag();
            }
            holder.mTitle.setText(datas.get(position).channelName);
            if (position==selectPosition){
                holder.mTitle.setTextColor(UIUtils.getColor(R.color.color_00c498));
            }
            else {
                holder.mTitle.setTextColor(UIUtils.getColor(R.color.color_222222));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent=new Intent();
                    intent.putExtra("position",position);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the title view so recycled rows skip the findViewById lookup.
     */
    private class ViewHolder{
        private TextView mTitle;
    }
}
