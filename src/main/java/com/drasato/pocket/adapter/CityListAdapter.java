/*
 * Feeds a city picker list with three fixed header rows followed by the cities. initData copies
 * the given cities and puts placeholder entries at positions 0 to 2. It also records the position
 * where each first letter begins, which getLetterPosition returns for jumping to a letter. getView
 * draws row 0 as the city chosen in UserInfoManager, row 1 as the location row driven by
 * updateLocateState and row 2 as a hot-city grid. Every later row is a city with a letter header
 * where the letter changes, and clicks from all rows go out through OnCityClickListener.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.LocateState;
import com.drasato.pocket.model.SearchClassCityInfo;
import com.drasato.pocket.utils.PinyinUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseAdapter {
	/**
	 * Three header types plus one shared type for every city row; it must match the range of
	 * values getItemViewType returns.
	 */
	private static final int VIEW_TYPE_COUNT = 4;

	public static class CityViewHolder {
		TextView letter;
		TextView name;
	}

	private OnCityClickListener onCityClickListener;
	private Context mContext;
	private LayoutInflater inflater;

	/** 定位城市状态 */
	private int locateState = LocateState.LOCATING;
	/** 定位城市 */
	private String locatedCity;

	/**
	 * After initData this is always a private copy with the three placeholders in front, so
	 * positions are three higher than in the caller's list.
	 */
	private List<SearchClassCityInfo> mCities;
	/**
	 * Maps a first letter to the position where its run starts, as found by the scan in initData.
	 */
	private HashMap<String, Integer> letterIndexes;
	/**
	 * Same length as mCities; an entry holds the letter only where the letter changes from the
	 * previous entry and is null elsewhere.
	 */
	private String[] sections;

	public CityListAdapter(Context mContext, List<SearchClassCityInfo> mCities) {
		this.mContext = mContext;
		this.mCities = mCities;
		inflater = LayoutInflater.from(mContext);

		initData();
	}

	/**
	 * Replaces the cities and rebuilds placeholders and indexes; a null list leaves only the three
	 * header rows.
	 */
	public void setData(List<SearchClassCityInfo> mCities) {
		this.mCities = mCities;
		initData();
	}

	private void initData() {
		if (mCities == null) {
			mCities = new ArrayList<SearchClassCityInfo>();
		} else {
			// 复制一份，占位项不加进调用方的列表
			mCities = new ArrayList<SearchClassCityInfo>(mCities);
		}
		// 现在所选消息城市info
		mCities.add(0, new SearchClassCityInfo(null, null, "0", null));
		// 定位城市info
		mCities.add(1, new SearchClassCityInfo(null, null, "1", null));

		// 热门城市
		mCities.add(2, new SearchClassCityInfo(null, null, "2", null));

		// The placeholders are built with null in every argument but the third and take positions
		// 0, 1 and 2, which getItemViewType maps to the header types.
		int CityCount = mCities.size();
		String currentLetter;
		String previousLetter;
		letterIndexes = new HashMap<String, Integer>();
		sections = new String[CityCount];
		// Each entry's first letter is compared with the previous one, and a new run records its
		// start. For example, with letters A, A, B at positions 3, 4, 5, A maps to 3 and B to 5,
		// and sections[4] stays null. A letter that starts a later run again is overwritten with
		// the later position.
		for (int i = 0; i < CityCount; i++) {
			// 当前汉语拼音首字母
			currentLetter = PinyinUtils.getFirstLetter(mCities.get(i).EnglishName);
			// 上个首字母，如果不存在设为""
			previousLetter = i >= 1 ? PinyinUtils.getFirstLetter(mCities.get(i - 1).EnglishName) : "";
			if (!TextUtils.equals(currentLetter, previousLetter)) {
				letterIndexes.put(currentLetter, i);
				sections[i] = currentLetter;
			}

		}
		notifyDataSetChanged();
	}

	// 更新定位城市状态
	public void updateLocateState(int state, String city) {
		// Stores the state and city that row 1 reads, then redraws, so the location row updates
		// without rebuilding the data.
		locateState = state;
		locatedCity = city;
		notifyDataSetChanged();
	}

	// 得到某某字母对应的位置
	public int getLetterPosition(String letter) {
		Integer pos = letterIndexes.get(letter);
		// -1 means no run starts with that letter.
		return pos == null ? -1 : pos;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {

		// Positions 0, 1 and 2 get their own header types; position 3 and everything after it
		// share type 3.
		return position >= 3 ? 3 : position;
	}

	@Override
	public int getCount() {
		return mCities == null ? 0 : mCities.size();
	}

	@Override
	public SearchClassCityInfo getItem(int position) {
		return mCities == null ? null : mCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 0：现在所选城市 1：定位城市 2：热门城市 3：城市列表
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		switch (getItemViewType(position)) {
		case 0:
			// Header rows are inflated fresh on each call and ignore convertView, so they always
			// show the current selection, location state and hot cities.
			layout = inflater.inflate(R.layout.cp_view_now_selected_city, parent, false);
			TextView nowselectedcity = (TextView) layout.findViewById(R.id.tv_selected_city);
			SearchClassCityInfo info = UserInfoManager.getInstance().getSelectedCityInfo();
			if (info != null && !TextUtils.isEmpty(info.Name)) {
				nowselectedcity.setText(String.format(UIUtils.getString(R.string.now_selected_city),info.Name));
			} else {
				nowselectedcity.setText(String.format(UIUtils.getString(R.string.now_selected_city),UIUtils.getString(R.string.now_no_selected_city)));
			}
			break;
		case 1:
			layout = inflater.inflate(R.layout.cp_view_locate_city, parent, false);
			ViewGroup layoutLocate = (ViewGroup) layout.findViewById(R.id.layout_locate);
			LinearLayout lactionContaintLayout = (LinearLayout) layout.findViewById(R.id.ll_location_containt);
			ProgressBar pb = (ProgressBar) layout.findViewById(R.id.progress_bar);
			ImageView loaction = (ImageView) layout.findViewById(R.id.iv_loaction_icon);
			TextView tv = (TextView) layout.findViewById(R.id.tv_located_city);
			// 888：定位成功 666：定位失败 111：定位中
			switch (locateState) {
			case LocateState.SUCCESS:
				loaction.setVisibility(View.VISIBLE);
				lactionContaintLayout.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				tv.setText(locatedCity);
				break;
			case LocateState.FAILED:
				loaction.setVisibility(View.GONE);
				lactionContaintLayout.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				tv.setText(R.string.cp_located_failed);
				break;
			// While locating, only the spinner shows; the icon and text are left as the fresh
			// layout has them.
			case LocateState.LOCATING:
				lactionContaintLayout.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			layoutLocate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the location row retries location after a failure, picks the located
					// city after a success, and does nothing while locating.
					if (locateState == LocateState.FAILED) {
						if (onCityClickListener != null) {
							onCityClickListener.onLocateClick();
						}
					} else if (locateState == LocateState.SUCCESS) {
						if (onCityClickListener != null) {
							onCityClickListener.onCityClick(locatedCity);
						}
					}
				}

			});
			break;
		case 2:
			layout = inflater.inflate(R.layout.cp_view_hot_city, parent, false);
			NoScrollGridView gridView = (NoScrollGridView) layout.findViewById(R.id.gridview_hot_city);
			// A new grid adapter is built each time this row is drawn, and its items go straight
			// to onCityClick as names.
			final HotCityGridAdapter hotCityGridAdapter = new HotCityGridAdapter(mContext);
			gridView.setAdapter(hotCityGridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
					if (onCityClickListener != null) {
						onCityClickListener.onCityClick(hotCityGridAdapter.getItem(position));
					}
				}
			});
			break;
		case 3:
			CityViewHolder holder = null;
			// ListView only hands back a convertView of the same view type, so for these rows its
			// tag is always a CityViewHolder.
			if (convertView == null) {
				layout = inflater.inflate(R.layout.cp_item_city_listview, parent, false);
				holder = new CityViewHolder();
				holder.letter = (TextView) layout.findViewById(R.id.tv_item_city_listview_letter);
				holder.name = (TextView) layout.findViewById(R.id.tv_item_city_listview_name);
				layout.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
			}
			if (position >= 1) {
				final String city = mCities.get(position).Name;
				holder.name.setText(city);
				String currentLetter;
				String previousLetter;
				// 当前汉语拼音首字母
				currentLetter = PinyinUtils.getFirstLetter(mCities.get(position).EnglishName);
				// 上个首字母，如果不存在设为""
				previousLetter = position >= 1 ? PinyinUtils.getFirstLetter(mCities.get(position - 1).EnglishName) : "";
				// The header shows on the first city of each letter run; for position 3 the
				// comparison is with the hot-city placeholder at position 2.
				if (!TextUtils.equals(currentLetter, previousLetter)) {
					holder.letter.setVisibility(View.VISIBLE);
					holder.letter.setText(currentLetter);
				} else {
					holder.letter.setVisibility(View.GONE);
				}
				// The listener is set again on each bind so a recycled row reports the city it now
				// shows, captured in city.
				holder.name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onCityClickListener != null) {
							onCityClickListener.onCityClick(city);
						}
					}
				});
			}
			break;

		default:
			break;
		}
		return layout;
	}

	public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
		this.onCityClickListener = onCityClickListener;
	}

	/**
	 * 自定义监听器，对外返回点击的Item中的数据
	 */
	public interface OnCityClickListener {

		public abstract void onCityClick(String name);

		public abstract void onLocateClick();
	}
}
