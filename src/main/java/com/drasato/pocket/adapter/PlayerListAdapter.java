/*
 * Shows a list of live courses, one row per PlayListItemBean with name, teacher, time text and a
 * status icon, and holds back cover images while the list is touched or scrolled. The constructor
 * attaches scroll and touch listeners to the given ListView and copies the items. setData replaces
 * the items, loadMoreData appends to them and changStatusData marks one as appointed, and each
 * then calls notifyDataSetChanged. The srolling flag links the listeners to getView: while it is
 * set, getView parks each image URL in the cover's tag, and the idle callback later loads the
 * parked URLs of the visible rows.
 */
package com.drasato.pocket.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.model.PlayListItemBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.PlayerStatusUtil;
import com.drasato.pocket.utils.Trace;
import com.drasato.pocket.utils.UrlConstants;

import java.util.ArrayList;
import java.util.List;

public class PlayerListAdapter extends BaseAdapter {

	private List<PlayListItemBean> mItems;
	private StatusViewClickListener clickListener;
	public ListView listView;
	/**
	 * Set by touch, drag and fling, and cleared only when scrolling goes idle; getView reads it to
	 * either load a cover now or park its URL.
	 */
	private boolean srolling;

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				// 滚动停止
				case SCROLL_STATE_IDLE: {
					srolling = false;
					int count = view.getChildCount();
					Trace.e("MainActivity" + count);
					// Only the attached rows are walked, because rows that scroll on later are
					// bound again by getView. After a fling over rows 10 to 15, each of their
					// covers holds its URL and the placeholder, so each is loaded here and its tag
					// becomes "1", which the next idle pass skips. A null tag, which comes from a
					// null courseImage, is skipped and the placeholder stays.
					for (int i = 0; i < count; i++) {

						ImageView iv_show = (ImageView) view.getChildAt(i).findViewById(R.id.iv_bg);
						if (!"1".equals(iv_show.getTag())) {// 为1表示图片已加载，跳过；否则tag中保存的是待加载的图片地址
							if (iv_show.getTag() != null) {
								String image_url = iv_show.getTag()
										.toString();
								ImageLoader.getInstance().displayImage(image_url, iv_show);

								iv_show.setTag("1");
							}
						}
					}
					break;
				}
				case SCROLL_STATE_TOUCH_SCROLL: {
					// 手指拖动滚动，不加载图片
					srolling = true;
					break;
				}
				// 屏幕惯性滚动,不加载图片
				case SCROLL_STATE_FLING:
					srolling = true;
					break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

		}

	};

	public PlayerListAdapter(List<PlayListItemBean> items, StatusViewClickListener clickListener, ListView listView) {
		this.listView = listView;
		this.listView.setOnScrollListener(onScrollListener);
		// Touching the list sets the flag before any scroll state arrives; returning false lets
		// the ListView still handle the event.
		this.listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 手指触摸列表时暂停加载图片
				srolling = true;
				return false;
			}
		});
		// Keeps its own list, so later changes to the caller's list do not alter the rows; the
		// beans themselves are shared.
		mItems = new ArrayList<>();
		mItems.clear();
		if (items != null && items.size() > 0) {
			mItems.addAll(items);
		}
		this.clickListener = clickListener;
		notifyDataSetChanged();
	}
	
	public void setData(List<PlayListItemBean> items) {
		mItems.clear();
		if (items != null && items.size() > 0) {
			mItems.addAll(items);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Appends a page; a null or empty page leaves the list as it is but still triggers a redraw.
	 */
	public void loadMoreData(List<PlayListItemBean> items) {
		if (items != null && items.size() > 0) {
			mItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets isAppoint to 1 in place, and showPlayerStatus receives it when the row is bound again;
	 * the caller's bean changes too, and an out-of-range position throws from List.get.
	 */
	public void changStatusData(int clickPosition) {
		PlayListItemBean playListItemBean = mItems.get(clickPosition);
		playListItemBean.isAppoint = 1;
		mItems.set(clickPosition, playListItemBean);
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public PlayListItemBean getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_listview_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.courseTime = (TextView) convertView.findViewById(R.id.tv_class_time);
			holder.teacherName = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			holder.bgIcon = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.playStatusIcon = (ImageView) convertView.findViewById(R.id.iv_play_status);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play_icon);
			holder.playingLL = (LinearLayout) convertView.findViewById(R.id.ll_playing);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
        }
		final PlayListItemBean playListItemBean = mItems.get(position);
		holder.name.setText(playListItemBean.courseName);
		holder.teacherName.setText(playListItemBean.teacherName);
		holder.courseTime.setText(PlayerStatusUtil.showTime(playListItemBean.liveStartTime, playListItemBean.liveEndTime, playListItemBean.currTime, true));
		holder.playStatusIcon.setImageResource(PlayerStatusUtil.showPlayerStatus(playListItemBean.liveStartTime, playListItemBean.liveEndTime, playListItemBean.currTime, playListItemBean.courseStatus, playListItemBean.isAppoint, playListItemBean.hasGenseeWareUrl));


		// The cover's tag must be reset on every bind, or a recycled row would keep the previous
		// item's marker or URL; the holder itself rides on the row's tag, so the two uses do not
		// collide.
		if (!srolling) {
			ImageLoader.getInstance().displayImage(playListItemBean.courseImage, holder.bgIcon);
			holder.bgIcon.setTag("1");
		} else {

			holder.bgIcon.setTag(playListItemBean.courseImage);
			holder.bgIcon.setImageResource(R.mipmap.banner_default);
		}
		// Every branch sets both views, since a recycled row keeps the visibility of the item it
		// showed before: status "1" shows the playing strip, status "3" with hasGenseeWareUrl 1
		// shows the play icon, and any other case hides both.
		if ("1".equals(playListItemBean.courseStatus)) {
			holder.playIcon.setVisibility(View.GONE);
			holder.playingLL.setVisibility(View.VISIBLE);
		} else if ("3".equals(playListItemBean.courseStatus) && playListItemBean.hasGenseeWareUrl == 1) {
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.playingLL.setVisibility(View.GONE);

		} else {
			holder.playIcon.setVisibility(View.GONE);
			holder.playingLL.setVisibility(View.GONE);
		}

		// Listeners are rebuilt on each bind so they capture this bind's bean and position, not
		// those of the row's earlier item.
		holder.playStatusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (clickListener != null) {
					clickListener.itemClick(playListItemBean,position);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (playListItemBean != null) {
					// uid is always appended, empty when no user id is set: course id 42 with no
					// user gives LIVE_DETAIL_URI + "?id=42&uid=". The page opens before the
					// listener hears of the tap.
					String liveUri = UrlConstants.LIVE_DETAIL_URI + "?id=" + playListItemBean.courseId + "&uid=" + (TextUtils.isEmpty(Constants.USER_ID) ? "" : Constants.USER_ID);
					CommonWebViewActivity.start(parent.getContext(), liveUri);
					if (clickListener != null) {
						clickListener.itemClickPosition(playListItemBean, position);
					}
				}
			}
		});

		return convertView;
	}
	
    public static class ViewHolder {
    	TextView name;
    	TextView courseTime;
    	TextView teacherName;
    	ImageView bgIcon;
    	ImageView playStatusIcon;
    	LinearLayout playingLL;
    	ImageView playIcon;

    }

	/**
	 * itemClick reports a tap on the status icon; itemClickPosition follows a row tap that has
	 * already opened the detail page.
	 */
	public interface StatusViewClickListener {
		void itemClick(PlayListItemBean playListItemBean,int position);

		void itemClickPosition(PlayListItemBean playListItemBean, int position);
	}

}
