/*
 * Shows one row per key of a map of UserInfoBean lists, labelled with the school name of the first
 * bean in that group.
 */
package com.drasato.pocket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasato.pocket.R;
import com.drasato.pocket.model.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseCityListAdapter extends BaseAdapter {

    private Context context;
    private HashMap<String, List<UserInfoBean>> cityList = new HashMap<String, List<UserInfoBean>>();

    public CourseCityListAdapter(Context context, HashMap<String, List<UserInfoBean>> cityList) {
	super();
	this.context = context;
	this.cityList = cityList;
    }

    @Override
    public int getCount() {
	return cityList.size();
    }

    @Override
    public List<UserInfoBean> getItem(int i) {
	if (cityList == null || cityList.size() <= 0)
	    return null;
	List<UserInfoBean> userInfo = new ArrayList<UserInfoBean>();
	int index = 0;
	// Row i is the i-th key in the map's iteration order, which stays the same only while the map
	// is unchanged. An index past the end gives an empty list, and an empty map gives null.
	for (String key : cityList.keySet()) {
	    if (index == i) {
		userInfo = cityList.get(key);
		return userInfo;
	    }
	    index++;
	}

	return userInfo;

    }

    @Override
    public long getItemId(int i) {
	return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;

	if (convertView != null) {
	    holder = (ViewHolder) convertView.getTag();
	} else {
	    convertView = LayoutInflater.from(context).inflate(R.layout.item_course_city_popup, null);
	    holder = new ViewHolder();
	    holder.tv_course_city = (TextView) convertView.findViewById(R.id.tv_course_city);
	    convertView.setTag(holder);
	}
	List<UserInfoBean> userinfoList = getItem(position);
	// A group with no beans returns the view without setting any text.
	if (userinfoList == null || userinfoList.size() <= 0)
	    return convertView;

	// Only the first bean's schoolName is shown for the whole group.
	holder.tv_course_city.setText(userinfoList.get(0).schoolName);

	return convertView;
    }

    public class ViewHolder {
	TextView tv_course_city;
    }
}
