/*
 * Shows the student's classes as a list and opens a class detail screen when one is tapped.
 * refreshUI installs a fresh ClassInfoAdapter, which reads the list through the inherited mData
 * rather than the parameter and builds each row with a ClassInfoHolder. A tap takes the BmClass at
 * that position, turns it into JSON with Gson and hands the string to IntentTool, with the
 * activity passed to the constructor as the starting point.
 */
package com.drasato.pocket.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.ClassInfoActivity;
import com.drasato.pocket.model.BmClass;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.UIUtils;

import java.util.List;

public class ClassInfoClassPartHolder extends BaseHolder<List<BmClass>> implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.lv_class_info)
	private ListView mListView;
	/**
	 * Kept so onItemClick has an activity to start the detail screen from.
	 */
	private ClassInfoActivity mClassInfoUI;

	public ClassInfoClassPartHolder(ClassInfoActivity classInfoUI) {
		this.mClassInfoUI = classInfoUI;
	}

	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.class_info_class_part, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void refreshUI(List<BmClass> classDetailsResult) {
		ClassInfoAdapter adapter = new ClassInfoAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}
	
	private class ClassInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives zero rows instead of a NullPointerException.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassInfoHolder holder = null;
			if (convertView == null) {
				holder = new ClassInfoHolder();
			} else {
				// Reuses the holder that the recycled row carries as its tag, then rebinds it to
				// this position.
				holder = (ClassInfoHolder) convertView.getTag();
			}
			holder.setData(mData.get(position));
			return holder.getRootView();
		}

	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reports the click to the GrowingIO analytics agent before the app's own handling.
		VdsAgent.onItemClick(this, parent, view, position, id);
		BmClass bmClass = mData.get(position);
		Gson gson = new Gson();
        // The whole class record goes to the next screen as one JSON string rather than field by
        // field.
        String json = gson.toJson(bmClass);
        //页面跳转
		IntentTool.startActivityClassDetail(mClassInfoUI,json);
	}
}
