/*
 * Fills a grid with PlayListItemBean live courses, each cell showing the teacher's avatar and
 * name, the course title, and a time text and a status text that PlayerStatusUtil computes from
 * start, end and current time. Taps on the status area go to the clickListener supplied by the
 * host. Taps on the playing area open the course's live-detail page in CommonWebViewActivity.
 * After a booking, changStatusData sets isAppoint to 1 so that the status text is recomputed on
 * refresh.
 */
package com.drasato.pocket.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.model.PlayListItemBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.PlayerStatusUtil;
import com.drasato.pocket.utils.UrlConstants;

import java.util.List;

public class PlayerFirstGridViewAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; a null list counts as empty.
     */
    private List<PlayListItemBean> items;

    //点击预约状态
    private View.OnClickListener clickListener;

    final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.woman_portrait)
            // 加载过程中显示默认头像
            .showImageOnFail(R.mipmap.woman_portrait)
            // 加载图片出现问题时，显示默认头像
            .showImageForEmptyUri(R.mipmap.woman_portrait)
            // 图片地址为空时显示默认头像
            .cacheInMemory(true)// 是否内存缓存
            .cacheOnDisk(true)// 是否启用硬盘缓存
            .build();

    public PlayerFirstGridViewAdapter(List<PlayListItemBean> items, View.OnClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    /**
     * Updates the bean in place and writes the same object back; clickPosition must be within the
     * list or get throws IndexOutOfBoundsException.
     */
    public void changStatusData(int clickPosition) {
        PlayListItemBean playListItemBean = items.get(clickPosition);
        playListItemBean.isAppoint = 1;
        items.set(clickPosition,playListItemBean);
        notifyDataSetChanged();
    }

    public interface StausViewClick{
        public void viewClick(int position);
    }

    /**
     * A raw List is accepted, so elements that are not PlayListItemBean only fail with
     * ClassCastException in getView.
     */
    public void setData(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PlayListItemBean getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter's default reports a single view type, so any recycled cell can be reused for
        // any position.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated against the parent but not attached, so the cell's layout params come from
            // the grid.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_first_gv_item, parent, false);
            viewHolder.userIcon = (ImageView) view.findViewById(R.id.iv_usericon);
            viewHolder.playStatus = (ImageView) view.findViewById(R.id.iv_play_status);
            viewHolder.userName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.classTitle = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.startTime = (TextView) view.findViewById(R.id.tv_startTime);
            viewHolder.classStatus = (TextView) view.findViewById(R.id.tv_course_status);
            viewHolder.llPlay = (LinearLayout) view.findViewById(R.id.ll_playing);
            viewHolder.llPlayStatus = (LinearLayout) view.findViewById(R.id.ll_play_status);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final PlayListItemBean playListItemBean = items.get(position);
        // Both listeners are set again on every getView because a recycled cell would otherwise
        // keep the bean captured for an earlier position. The status listener forwards only the
        // view, with no position attached here.
        viewHolder.llPlayStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                clickListener.onClick(view);
            }
        });

        viewHolder.llPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Without a bean or a courseId the tap does nothing.
                if (playListItemBean == null || TextUtils.isEmpty(playListItemBean.courseId)) {
                    return;
                }
                // uid is appended only when USER_ID is non-empty, e.g. courseId "12" and USER_ID
                // "7" give LIVE_DETAIL_URI + "?id=12&uid=7", while an empty USER_ID gives
                // "?id=12".
                String uid = TextUtils.isEmpty(Constants.USER_ID) ? "" : "&uid=" + Constants.USER_ID;
                String liveUrl = UrlConstants.LIVE_DETAIL_URI + "?id=" + playListItemBean.courseId + uid;
                CommonWebViewActivity.start(parent.getContext(), liveUrl);
            }
        });
        if (playListItemBean!= null && viewHolder != null) {
            viewHolder.startTime.setText(PlayerStatusUtil.showTime(playListItemBean.liveStartTime, playListItemBean.liveEndTime, playListItemBean.currTime, false));
            viewHolder.classTitle.setText(playListItemBean.courseName);
            viewHolder.classStatus.setText(PlayerStatusUtil.getStatusValue(playListItemBean.liveStartTime, playListItemBean.liveEndTime, playListItemBean.currTime, playListItemBean.courseStatus, playListItemBean.isAppoint, playListItemBean.hasGenseeWareUrl));
            viewHolder.userName.setText(playListItemBean.teacherName);
            ImageLoader.getInstance().displayImage(playListItemBean.teacherIcon, viewHolder.userIcon, options);

            // The status text is computed again with the same arguments; only when it equals the
            // fixed label does Glide load the play resource into the icon, and otherwise the
            // static live icon is set.
            if ("直播中".equals(PlayerStatusUtil.getStatusValue(playListItemBean.liveStartTime, playListItemBean.liveEndTime, playListItemBean.currTime, playListItemBean.courseStatus, playListItemBean.isAppoint, playListItemBean.hasGenseeWareUrl))) {
                Glide.with(parent.getContext()).load(R.mipmap.play).into(viewHolder.playStatus);
            } else {
                viewHolder.playStatus.setImageResource(R.mipmap.home_icon_live);
            }
        }
        return view;
    }

    public class ViewHolder {
        ImageView userIcon;
        TextView userName;
        TextView classTitle;
        TextView startTime;
        TextView classStatus;
        ImageView playStatus;
        LinearLayout llPlay;
        LinearLayout llPlayStatus;
    }

}
