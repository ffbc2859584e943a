/*
 * Shows the user's orders on two swipeable pages, unfinished and finished, linked to a tab bar.
 * initializeData builds one holder per page, then sets up the adapter and tabs and selects the
 * page given by the "position" extra. The adapter places each holder's root view as its page. When
 * the screen was opened from the payment result screen, back sends a "gotohome" broadcast before
 * closing. onDestroy removes both holders from OrderStateManager's observers.
 */
package com.drasato.pocket.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.holder.BaseHolder;
import com.drasato.pocket.holder.FinishedOrderHolder;
import com.drasato.pocket.holder.UnFinishOrderHolder;
import com.drasato.pocket.manger.OrderStateManager;
import com.drasato.pocket.utils.AppManager;
import com.drasato.pocket.utils.Constants;

import java.util.ArrayList;

public class OrderActivity extends BaseActivity implements View.OnClickListener {


	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.tv_act_title)
	private TextView titleName;
	@ViewInject(R.id.vp_order)
	private ViewPager viewPager;
	@ViewInject(R.id.tab_nav)
	private XTabLayout tabLayout;

	/**
	 * Page order fixes positions: index 0 is unfinished and index 1 is finished; getPageTitle and
	 * the "position" extra rely on this order.
	 */
	private ArrayList<BaseHolder> mDatas;
	private UnFinishOrderHolder unFinishOrderHolder;
	private FinishedOrderHolder finishedOrderHolder;
	/**
	 * Read from the intent in updataUI; onClick checks it to decide whether to broadcast before
	 * finishing.
	 */
	boolean isFromPayResultActivity;
	@Override
	protected void setContentView() {
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.act_order);
	}

	@Override
	protected void initializeView() {
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		titleName.setText(R.string.me_order);
	}

	@Override
	protected void initializeData() {
		initData();
		// initData must run first, because the adapter counts and reads mDatas.
		updataUI();
	}

	private void initData() {
		mDatas = new ArrayList<BaseHolder>();
		unFinishOrderHolder = new UnFinishOrderHolder(this);
		finishedOrderHolder = new FinishedOrderHolder(this);

		mDatas.add(unFinishOrderHolder);
		mDatas.add(finishedOrderHolder);

	}


	private void updataUI() {
		OrderPagerAdapter adapter = new OrderPagerAdapter();
		viewPager.setAdapter(adapter);
		// The pager gets its adapter before the tabs are linked to it, so the tab titles come from
		// getPageTitle.
		tabLayout.setTabsFromPagerAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);

		// Defaults to 0, the unfinished page; for example, 1 opens the finished page.
		int position = getIntent().getIntExtra("position", 0);
		isFromPayResultActivity=getIntent().getBooleanExtra(Constants.ISFROMPAYACTIVITY,false);
		viewPager.setCurrentItem(position);

	}


	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.back:
				if (isFromPayResultActivity) {
					Intent intent = new Intent();
					intent.setAction("gotohome");
					intent.putExtra(Constants.ISFROMPAYACTIVITY, true);
					sendBroadcast(intent);
				}
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OrderStateManager.getInstance().deleteObserver(unFinishOrderHolder);
		OrderStateManager.getInstance().deleteObserver(finishedOrderHolder);
	}

	private class OrderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Returns 0 when mDatas is null, so the adapter has no pages before initData has run.
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by the root view that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			BaseHolder baseHolder = mDatas.get(position);
			baseHolder.setData(null);

			View rootView = baseHolder.getRootView();
			container.addView(rootView);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the holder stays in mDatas and its root view is added
			// again when the page returns.
			container.removeView((View) object);
		}


		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			// Any position other than 0 gets the finished title.
			if (position == 0) {
				title = "未完成";
			} else {
				title = "已完成";
			}
			return title;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_finish);
	}
}
