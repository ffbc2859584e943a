/*
 * Lists the user's orders as an expandable, pull-to-refresh list, with one group per order and one
 * child row per class in it, and shows an empty view when there are none. refreshUI and a
 * pull-down each fetch the whole list on a pooled background thread. The result is stored in
 * mOrderInfos, and the adapter rebuilt, only inside runnables posted to the UI thread. The holder
 * registers itself with OrderStateManager when it is built, and a successful payment starts the
 * same pull-down refresh. Groups act as spacer bars and stay expanded, and tapping any class opens
 * the order's detail screen.
 */
package com.drasato.pocket.holder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.OrderActivity;
import com.drasato.pocket.activity.OrderDetailActivity;
import com.drasato.pocket.manger.OrderStateManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.BmOrder;
import com.drasato.pocket.model.BmOrderListRequest;
import com.drasato.pocket.model.BmOrderListResult;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;

import java.util.List;

public class FinishedOrderHolder extends BaseHolder<Object> implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,PullToRefreshBase.OnRefreshListener<ExpandableListView>,OrderStateManager.OrderStateObserver {
	@ViewInject(R.id.lv_order)
	private PullToRefreshExpandableListView mRefreshExpandableListView;
	/**
	 * The inner list that the pull-to-refresh wrapper hosts. Adapters, listeners and group
	 * expansion are set on it, not on the wrapper.
	 */
	private ExpandableListView mExpandableListView;
	/**
	 * Written only on the UI thread. It is null until the first successful load, which the
	 * adapter's group count treats as zero orders.
	 */
	private List<BmOrder> mOrderInfos;
	private OrderActivity mOrderUI;
	@ViewInject(R.id.ll_no_order)
	private LinearLayout ll_no_order;
	private LoadingDialog mLoadingDialog;
	private OrderAdapter adapter;
	
	public FinishedOrderHolder(OrderActivity orderUI) {
		this.mOrderUI = orderUI;
		mLoadingDialog = new LoadingDialog(mOrderUI);
		OrderStateManager.getInstance().addObserver(this);
		
	}

	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.order_unfinish, null);
		ViewUtils.inject(this, view);
		// Only pulling down is enabled, so there is no load-more at the bottom and every refresh
		// fetches everything again.
		mRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH); 
		mExpandableListView = mRefreshExpandableListView.getRefreshableView();
		mRefreshExpandableListView.setOnRefreshListener(this);
		return view;
	}

	@Override
	protected void refreshUI(Object data) {
		// The data argument is ignored, and the list always comes from the network on the
		// long-running pool.
		ThreadManager.getLongPool().execute(new OrderTask());
	}
	
	private void updateUI() {
		// Hides the empty view and shows the list. OrderTask calls this only after a non-empty
		// load.
		ll_no_order.setVisibility(View.GONE);
		mRefreshExpandableListView.setVisibility(View.VISIBLE);
		// Removing the indicator arrow suits groups that are only spacers and never collapse.
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setOnGroupClickListener(this);
		mExpandableListView.setOnChildClickListener(this);
		adapter = new OrderAdapter();
		mExpandableListView.setAdapter(adapter);
		// Expands each group right after the adapter is set so every order's class rows show at
		// once. For example, 3 orders means groups 0, 1 and 2 are expanded.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	private class OrderAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mOrderInfos == null ? 0 : mOrderInfos.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child row per class in the order, so an order with 2 classes shows 2 rows under
			// its spacer.
			return mOrderInfos.get(groupPosition).orderClasses.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// 组视图只是订单之间的间隔条, 可复用缓存的 convertView
			FrameLayout fl;
			if (convertView == null) {
				fl = new FrameLayout(UIUtils.getContext());
			} else {
				fl = (FrameLayout) convertView;
			}

			// 第一组不留间隔, 其余为10dp
			int height = 10;
			if (groupPosition == 0) {
				height = 0;
			}

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					UIUtils.dip2px(height));
			fl.setLayoutParams(layoutParams);
			fl.setBackgroundColor(UIUtils.getColor(R.color.color_f0f0f0));

			return fl;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			OrderItemHolder holder = null;
			if (convertView == null) {
				holder = new OrderItemHolder();
			} else {
				holder = (OrderItemHolder) convertView.getTag();
			}

			// Each row gets the whole order plus its class index, and the item holder picks which
			// class to show from them.
			holder.refreshUI(mOrderInfos.get(groupPosition), childPosition);

			return holder.getRootView();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	private class OrderTask implements Runnable {

		@Override
		public void run() {
			// Shows the loading dialog before the blocking request and hides it once a result or
			// null comes back.
			LoadingDialogUtils.showDialog(mOrderUI, mLoadingDialog, true);
			
			BmOrderListRequest request = new BmOrderListRequest();
			request.accessToken = Constants.ACCESS_TOKEN;
			// Both fetch tasks send the same request: order state "1", page 1, and a page size of
			// 9999 so all matching orders arrive in one page.
			request.orderState = "1";
			request.currentPage = "1";
			request.pageSize = "9999";
			final BmOrderListResult orderListResult = HttpsUtil.doPostNotEntrypt(UrlConstants.ORDER_LIST_URL, request, BmOrderListResult.class);
			LoadingDialogUtils.showDialog(mOrderUI, mLoadingDialog, false);
			// A null result or an empty list shows the empty view; an error status just returns
			// and leaves the view as it was.
			if (orderListResult == null || orderListResult.status != 0 || orderListResult.bmOrders.size() == 0) {
				if (orderListResult == null || orderListResult.status == 0) {
					UIUtils.post(new Runnable() {
						@Override
						public void run() {
							ll_no_order.setVisibility(View.VISIBLE);
						}
					});
				}
				return;
			}
			
			// Swapped on the UI thread, so the shown adapter never reads the new list early.
			UIUtils.post(new Runnable() {
				@Override
				public void run() {
					mOrderInfos = orderListResult.bmOrders;
					updateUI();
				}
			});
		}

	}

	@Override
	@Instrumented
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		VdsAgent.onGroupClick(this, parent, v, groupPosition, id);
		VdsAgent.handleClickResult(new Boolean(true));
		// Returning true consumes the click, so ExpandableListView never collapses a group and the
		// spacers stay fixed.
		return true;
	}

	@Override
	@Instrumented
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		VdsAgent.onChildClick(this, parent, v, groupPosition, childPosition, id);
		// Only the group position is used, so tapping any class row of an order opens the detail
		// for the whole order, identified by orderId.
		BmOrder orderInfo = mOrderInfos.get(groupPosition);
		
		Intent intent = new Intent(mOrderUI, OrderDetailActivity.class);
		intent.putExtra("orderId", orderInfo.orderId);
		mOrderUI.startActivity(intent);
		VdsAgent.handleClickResult(new Boolean(true));
		return true;
	}
	
	/**
	 * The pull-down fetch runs on the long pool without the loading dialog, since the
	 * pull-to-refresh header already shows progress.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// 下拉刷新列表
		ThreadManager.getLongPool().execute(new RefreshOrderTask());
	}

	private class RefreshOrderTask implements Runnable {

		@Override
		public void run() {
			BmOrderListRequest request = new BmOrderListRequest();
			request.accessToken = Constants.ACCESS_TOKEN;
			request.orderState = "1";
			request.currentPage = "1";
			request.pageSize = "9999";
			final BmOrderListResult orderListResult = HttpsUtil.doPostNotEntrypt(UrlConstants.ORDER_LIST_URL, request, BmOrderListResult.class);
			// Ends the header animation before the result is checked, so the list leaves its
			// refreshing state on failure too.
			mOrderUI.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRefreshExpandableListView.onRefreshComplete();
				}
			});
			// Unlike OrderTask, a refresh that returns null or an error status shows the empty
			// view. A valid but empty list is handled in refreshUI().
			if (orderListResult == null || orderListResult.status != 0) {
				UIUtils.post(new Runnable() {
					@Override
					public void run() {
						ll_no_order.setVisibility(View.VISIBLE);
					}
				});
				return;
			}
			
			UIUtils.post(new Runnable() {
				@Override
				public void run() {
					mOrderInfos = orderListResult.bmOrders;
					// Calls the no-argument refreshUI() below, not refreshUI(Object), so it
					// redraws from the list just fetched instead of starting another request.
					refreshUI();
				}
			});
		}

	}
	
	private void refreshUI() {
		// Shows the empty view for an empty list and hides it otherwise, so a refresh can move
		// either way between empty and filled.
		ll_no_order.setVisibility(mOrderInfos.isEmpty()? View.VISIBLE : View.GONE);
		// Clearing the field means each refresh builds and sets a new OrderAdapter and attaches
		// the listeners again.
		adapter = null;
		if (adapter == null) {
			mExpandableListView.setGroupIndicator(null);
			mExpandableListView.setOnGroupClickListener(this);
			mExpandableListView.setOnChildClickListener(this);
			adapter = new OrderAdapter();
			mExpandableListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// As in updateUI, all groups are expanded again after the adapter is set.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	@Override
	public void onOrderPaySuccessed() {
		// Puts the list into its refreshing state, which the pull-to-refresh library reports
		// through onRefresh, so the orders reload after a payment.
		mRefreshExpandableListView.setRefreshing();
	}

	@Override
	public void onOrderCancled() {
		
	}
	
}
