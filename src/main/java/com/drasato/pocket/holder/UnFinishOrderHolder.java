/*
 * Loads the unfinished-order list on a pool thread and shows it in a pull-to-refresh expandable
 * list. Every group stays expanded, and each child row is an OrderItemHolder. A normal load
 * through refreshUI(Object), also run after a cancel, shows a loading dialog; a pull refresh ends
 * the pull spinner instead. Both post the result to the UI thread, where mOrderInfos is replaced
 * and a new adapter is set. Group clicks are swallowed, and a child click opens
 * OrderDetailActivity for that group's order.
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

/**
 * Lists unfinished orders (orderState "0") as groups, with one child row per class. It registers
 * with OrderStateManager in its constructor; OrderActivity unregisters it when the screen is
 * destroyed.
 */
public class UnFinishOrderHolder extends BaseHolder<Object> implements ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener,PullToRefreshBase.OnRefreshListener<ExpandableListView>,OrderStateManager.OrderStateObserver{
	@ViewInject(R.id.lv_order)
	private PullToRefreshExpandableListView mRefreshExpandableListView;
	
	@ViewInject(R.id.ll_no_order)
	private LinearLayout ll_no_order;
    private ExpandableListView mExpandableListView;
	private OrderActivity mOrderUI;
	/**
	 * Shown and hidden by OrderTask around a normal load; pull refreshes do not use it.
	 */
	private LoadingDialog mLoadingDialog;
	/**
	 * Null until the first successful load, which getGroupCount maps to zero groups; it is
	 * replaced only inside runnables posted to the UI thread.
	 */
	private List<BmOrder> mOrderInfos;
	private OrderAdapter adapter;
	
	public UnFinishOrderHolder(OrderActivity orderUI) {
		mOrderUI = orderUI;
		mLoadingDialog = new LoadingDialog(mOrderUI);
		OrderStateManager.getInstance().addObserver(this);
	}

	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.order_unfinish, null);
		ViewUtils.inject(this, view);
		mRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// The inner ExpandableListView gets the adapter and click listeners; the wrapper handles
		// only the pull gesture.
		mExpandableListView = mRefreshExpandableListView.getRefreshableView();
		mRefreshExpandableListView.setOnRefreshListener(this);
		return view;
	}

	@Override
	protected void refreshUI(Object data) {
		// The argument is ignored; each call starts a fresh fetch, which is why onOrderCancled can
		// pass null.
		ThreadManager.getLongPool().execute(new OrderTask());
	}
	
	private class OrderTask implements Runnable{

		@Override
		public void run() {
			LoadingDialogUtils.showDialog(mOrderUI, mLoadingDialog, true);
			BmOrderListRequest request = new BmOrderListRequest();
			request.accessToken = Constants.ACCESS_TOKEN;
			request.orderState = "0";
			request.currentPage = "1";
			// All request fields are strings: state "0" selects unfinished orders, with page 1 and
			// the page size shown.
			request.pageSize = "9999";
			
			final BmOrderListResult orderListResult = HttpsUtil.doPostNotEntrypt(UrlConstants.ORDER_LIST_URL, request, BmOrderListResult.class);
			LoadingDialogUtils.showDialog(mOrderUI, mLoadingDialog, false);
			// Only status 0 counts as success; a non-null result with another status changes
			// nothing, and a null result shows the empty-order view.
			if (orderListResult != null && orderListResult.status == 0) {
				// The field is written on the UI thread inside the posted runnable, so the shown
				// adapter never reads the new list early.
				UIUtils.post(new Runnable() {
					
					@Override
					public void run() {
						mOrderInfos = orderListResult.bmOrders;
						updateUI();
					}
				});
			}else if (orderListResult == null) {
				UIUtils.post(new Runnable() {
					
					@Override
					public void run() {
						ll_no_order.setVisibility(View.VISIBLE);
					}
				});
			
			}
			
		}
		
	}
	private class RefreshOrderTask implements Runnable{

		@Override
		public void run() {
			BmOrderListRequest request = new BmOrderListRequest();
			request.accessToken = Constants.ACCESS_TOKEN;
			request.orderState = "0";
			request.currentPage = "1";
			request.pageSize = "9999";
			
			final BmOrderListResult orderListResult = HttpsUtil.doPostNotEntrypt(UrlConstants.ORDER_LIST_URL, request, BmOrderListResult.class);
			// The pull spinner is stopped before the result is checked, so it ends even when the
			// load fails.
			mOrderUI.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mRefreshExpandableListView.onRefreshComplete();
				}
			});
			if (orderListResult != null && orderListResult.status == 0) {
				UIUtils.post(new Runnable() {
					
					@Override
					public void run() {
						mOrderInfos = orderListResult.bmOrders;
						// Calls the no-argument refreshUI, which rebuilds the list, not
						// refreshUI(Object), which would start another fetch.
						refreshUI();
					}
				});
			}else if (orderListResult == null) {
				UIUtils.post(new Runnable() {
					
					@Override
					public void run() {
						ll_no_order.setVisibility(View.VISIBLE);
					}
				});
			
			}
			
		}
		
	}
	private void updateUI() {
		// Needs bmOrders to be non-null; an empty list shows ll_no_order and hides nothing else.
		ll_no_order.setVisibility(mOrderInfos.isEmpty() ? View.VISIBLE : View.GONE);
		// Groups are only spacer rows and are kept open, so no expand indicator is drawn.
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setOnGroupClickListener(this);
		mExpandableListView.setOnChildClickListener(this);
		adapter = new OrderAdapter();
		mExpandableListView.setAdapter(adapter);
		int	groupCount = adapter.getGroupCount();
		// Every group is expanded after setAdapter so all class rows show; onGroupClick returning
		// true keeps them from collapsing.
		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}
	}
	private void refreshUI() {
		ll_no_order.setVisibility(mOrderInfos.isEmpty() ? View.VISIBLE : View.GONE);
		// the adapter is always rebuilt on refresh
		adapter = null;
		if (adapter == null) {
			mExpandableListView.setGroupIndicator(null);
			mExpandableListView.setOnGroupClickListener(this);
			mExpandableListView.setOnChildClickListener(this);
			adapter = new OrderAdapter();
			mExpandableListView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
		int	groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}

	}
	
	private class OrderAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return mOrderInfos == null? 0 : mOrderInfos.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each order must have a non-null orderClasses list; its size is the number of child
			// rows.
			return mOrderInfos.get(groupPosition).orderClasses.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Items and ids go unused; the group and child views read mOrderInfos directly by
			// position.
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
			FrameLayout	fl ;
			if (convertView == null) {
				 fl = new FrameLayout(UIUtils.getContext());
			}else {
				fl= (FrameLayout) convertView;
			}
			// Each group view is a plain colored spacer, 10dp tall but 0 for the first group, so
			// three orders give spacers of 0, 10 and 10 dp.
			int height = 10;
			if (groupPosition == 0) {
				height = 0;
			}
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(  
                    AbsListView.LayoutParams.FILL_PARENT, UIUtils.dip2px(height));
			fl.setLayoutParams(lp);
		    fl.setBackgroundColor(UIUtils.getColor(R.color.color_f0f0f0));
			return fl;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			OrderItemHolder holder;
			// A recycled convertView must carry its OrderItemHolder as its tag; the holder's root
			// view is returned so it can come back later as convertView.
			if (convertView == null) {
				holder = new OrderItemHolder();
			}else {
				holder = (OrderItemHolder) convertView.getTag();
			}
			// The child position picks the class within the order and decides whether this row
			// shows the order header and price block.
			holder.refreshUI(mOrderInfos.get(groupPosition),childPosition);
			return holder.getRootView();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

	@Override
	@Instrumented
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		VdsAgent.onGroupClick(this, parent, v, groupPosition, id);
		// Returning true consumes the click, so ExpandableListView does not collapse the group.
		VdsAgent.handleClickResult(new Boolean(true));
		return true;
	}
	
	@Override
	@Instrumented
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		VdsAgent.onChildClick(this, parent, v, groupPosition, childPosition, id);
		// Any child of a group opens the same order, since every child row belongs to that group's
		// order.
		BmOrder orderInfo = mOrderInfos.get(groupPosition);
		Intent intent = new Intent(mOrderUI, OrderDetailActivity.class);
		intent.putExtra("orderId", orderInfo.orderId);
		mOrderUI.startActivity(intent);
		VdsAgent.handleClickResult(new Boolean(true));
		return true;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		ThreadManager.getLongPool().execute(new RefreshOrderTask());
	}

	@Override
	public void onOrderCancled() {
		// A cancelled order drops out through a full reload by OrderTask, which shows the loading
		// dialog.
		refreshUI(null);
	}

	@Override
	public void onOrderPaySuccessed() {
		// Sets the list to its pull-to-refresh refreshing state rather than running OrderTask
		// directly.
		mRefreshExpandableListView.setRefreshing();
	}

}
