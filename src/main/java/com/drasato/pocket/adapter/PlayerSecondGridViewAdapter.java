/*
 * Binds live courses into grid cells with title, time text and cover image, plus a playing or
 * replay badge chosen from the course status. Unlike the list adapter, it keeps the list it is
 * given instead of a copy, and it loads every cover as soon as a cell is bound, using one shared
 * set of placeholder and cache options. Tapping a cell opens the course detail page in the web
 * view activity.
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.model.PlayListItemBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.PlayerStatusUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.util.List;

public class PlayerSecondGridViewAdapter extends BaseAdapter {

	private List<PlayListItemBean> items;
	/**
	 * The default photo shows while loading, on failure and for an empty URI, and loaded images
	 * are cached both in memory and on disk.
	 */
	final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.photo_default)
			.showImageOnFail(R.mipmap.photo_default)
			.showImageForEmptyUri(R.mipmap.photo_default).cacheInMemory(true)
			.cacheOnDisk(true).build();

	/**
	 * The caller's list is used as is, so the caller's later changes show after the next
	 * notifyDataSetChanged; a null list gives an empty grid through getCount.
	 */
	public PlayerSecondGridViewAdapter(List<PlayListItemBean> items) {
		this.items = items;
	}


	/**
	 * Sets isAppoint to 1 on the shared bean in place and redraws; an out-of-range position throws
	 * from List.get.
	 */
	public void changStatusData(int clickPosition) {
		PlayListItemBean playListItemBean = items.get(clickPosition);
		playListItemBean.isAppoint = 1;
        items.set(clickPosition, playListItemBean);
        notifyDataSetChanged();
    }

	/**
	 * Replaces the list reference without copying; being a raw List, its elements are only cast to
	 * PlayListItemBean when getView reads them.
	 */
	public void setData(List data) {
		this.items = data;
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
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_gridview_item, parent, false);
			viewHolder.bgPicIv = (ImageView) convertView.findViewById(R.id.iv_bg);
			viewHolder.classTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
			viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play_icon);
			viewHolder.playingLL = (LinearLayout) convertView.findViewById(R.id.ll_playing);
			viewHolder.playStatusTv = (TextView) convertView.findViewById(R.id.tv_play_status);
			viewHolder.llAllLayout = (LinearLayout) convertView.findViewById(R.id.ll_all_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PlayListItemBean playListItemBean = items.get(position);
		if (playListItemBean != null) {
			viewHolder.startTime.setText(PlayerStatusUtil.showTime(playListItemBean.liveStartTime, playListItemBean.liveEndTime, playListItemBean.currTime, true));
			viewHolder.classTitle.setText(playListItemBean.courseName);

			ImageLoader.getInstance().displayImage(playListItemBean.courseImage, viewHolder.bgPicIv, options);

			// Each branch sets all three views because recycled cells keep their earlier
			// visibility: status "1" shows the playing label and strip, status "3" with
			// hasGenseeWareUrl 1 shows the replay label and play icon, and any other case hides
			// all three.
			if ("1".equals(playListItemBean.courseStatus)) {
				viewHolder.playStatusTv.setVisibility(View.VISIBLE);
				viewHolder.playingLL.setVisibility(View.VISIBLE);
				viewHolder.playStatusTv.setText(UIUtils.getString(R.string.xdf_playing));
				viewHolder.playIcon.setVisibility(View.GONE);

			} else if ("3".equals(playListItemBean.courseStatus) && playListItemBean.hasGenseeWareUrl == 1) {

				viewHolder.playStatusTv.setVisibility(View.VISIBLE);
				viewHolder.playingLL.setVisibility(View.GONE);
				viewHolder.playStatusTv.setText(UIUtils.getString(R.string.xdf_play_back));
				viewHolder.playIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.playingLL.setVisibility(View.GONE);
				viewHolder.playStatusTv.setVisibility(View.GONE);
				viewHolder.playIcon.setVisibility(View.GONE);
			}

		}

		viewHolder.llAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);

				// A missing bean or empty courseId ignores the tap. The uid parameter is left out
				// when no user id is set: course id 42 gives "?id=42", and with user 7 it gives
				// "?id=42&uid=7".
				if (playListItemBean == null || TextUtils.isEmpty(playListItemBean.courseId)) {
					return;
				}
				String uid = TextUtils.isEmpty(Constants.USER_ID) ? "" : "&uid=" + Constants.USER_ID;

				String liveUri = UrlConstants.LIVE_DETAIL_URI + "?id=" + playListItemBean.courseId + uid;
				CommonWebViewActivity.start(parent.getContext(), liveUri);

			}
		});

		return convertView;
	}

	public class ViewHolder {
		ImageView bgPicIv;
		TextView classTitle;
		TextView startTime;
		ImageView playIcon;// 回放的播放键标志
		LinearLayout playingLL;// 播放中的标志
		TextView playStatusTv;
		LinearLayout llAllLayout;

	}
}
