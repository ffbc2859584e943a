/*
 * Loads one order's details from the server, using the "orderId" extra, and fills five holder
 * views placed in frame containers. initializeView injects the views, registers this screen as an
 * order-state observer, hides the content and failure panels, and builds the holders.
 * initializeData runs OrderDetailTask on a pool thread. The task posts the request; on status 0 it
 * stores the result's order and calls updateUI on the UI thread, otherwise it shows the failure
 * panel. Tapping the failure panel or a pay-success notification runs the load again, and
 * onDestroy unregisters the observer.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.holder.OrderDetailClassInfoHolder;
import com.drasato.pocket.holder.OrderDetailMoneyInfoHolder;
import com.drasato.pocket.holder.OrderDetailOrderInfoHolder;
import com.drasato.pocket.holder.OrderDetailPayHolder;
import com.drasato.pocket.holder.OrderDetailStuInfoHolder;
import com.drasato.pocket.manger.OrderStateManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.BmOrderDetail;
import com.drasato.pocket.model.BmOrderDetailRequest;
import com.drasato.pocket.model.BmOrderDetailResult;
import com.drasato.pocket.utils.AppManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, OrderStateManager.OrderStateObserver{

	private String orderId;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.tv_act_title)
	private TextView tv_title;
	@ViewInject(R.id.fl_order_info)
	private FrameLayout fl_order_info;
	@ViewInject(R.id.fl_order_pay)
	private FrameLayout fl_order_pay;
	@ViewInject(R.id.fl_stu_info)
	private FrameLayout fl_stu_info;
	@ViewInject(R.id.fl_class_info)
	private FrameLayout fl_class_info;
	@ViewInject(R.id.fl_money_info)
	private FrameLayout fl_money_info;
	@ViewInject(R.id.ll_load_faild)
	private LinearLayout ll_loading_faild;
	@ViewInject(R.id.ll_order_detail)
	private LinearLayout ll_order_detail;

	private OrderDetailOrderInfoHolder orderInfoHolder;
	private OrderDetailStuInfoHolder stuInfoHolder;
	private OrderDetailClassInfoHolder classInfoHolder;
	private OrderDetailMoneyInfoHolder moneyInfoHolder;
	private OrderDetailPayHolder payHolder;

	/**
	 * Written only on the UI thread, just before updateUI reads it.
	 */
	private BmOrderDetail data;

	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.act_order_detail);
	}

	@Override
	protected void initializeView() {
		AppManager.getAppManager().addActivity(this);
		mLoadingDialog = new LoadingDialog(this);
		orderId = getIntent().getStringExtra("orderId");
		// The annotated fields stay null until this call, so all view setup below must follow it.
		ViewUtils.inject(this);
		tv_title.setText("订单详情");
		OrderStateManager.getInstance().addObserver(this);
		back.setOnClickListener(this);
		ll_loading_faild.setOnClickListener(this);
		// Both panels start hidden, so only the loading dialog shows until the first result
		// arrives.
		ll_order_detail.setVisibility(View.GONE);
		ll_loading_faild.setVisibility(View.GONE);
		initView();
	}

	@Override
	protected void initializeData() {
		initData();
	}

	private void initView() {
		orderInfoHolder = new OrderDetailOrderInfoHolder();
		stuInfoHolder = new OrderDetailStuInfoHolder();
		classInfoHolder = new OrderDetailClassInfoHolder();
		moneyInfoHolder = new OrderDetailMoneyInfoHolder();
		// The pay holder is the only one given the activity.
		payHolder = new OrderDetailPayHolder(this);

		fl_order_info.addView(orderInfoHolder.getRootView());
		fl_stu_info.addView(stuInfoHolder.getRootView());
		fl_class_info.addView(classInfoHolder.getRootView());
		fl_money_info.addView(moneyInfoHolder.getRootView());
		fl_order_pay.addView(payHolder.getRootView());
	}

	private void initData() {
		// Every call starts a new task on the long pool, so a retry or a pay-success event
		// triggers a fresh request.
		ThreadManager.getLongPool().execute(new OrderDetailTask());
	}

	private class OrderDetailTask implements Runnable{
		@Override
		public void run() {
			showDialogView();
			BmOrderDetailRequest request = new BmOrderDetailRequest();
			request.accessToken = Constants.ACCESS_TOKEN;
			request.orderId = orderId;
			// This blocking request runs on the pool thread, off the UI thread.
			final BmOrderDetailResult orderDetailResult = HttpsUtil.doPostNotEntrypt(UrlConstants.ORDER_DETAIL_URL, request, BmOrderDetailResult.class);
			dismissDialogView();
			// A null result and a non-zero status both end in the failure panel.
			if(orderDetailResult != null){
				if(orderDetailResult.status == 0){
					// The result is handed to the UI thread, because the holders and views must be
					// touched there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							data = orderDetailResult.bmOrder;
							updateUI();
						}
					});
				}else{
					loadFaild();
				}
			}else{
				loadFaild();
			}
		}
	}

	public void updateUI(){
		orderInfoHolder.setData(data);
		stuInfoHolder.setData(data);
		classInfoHolder.setData(data);
		moneyInfoHolder.setData(data);
		payHolder.setData(data);
		// When orderState is 3 the pay panel is hidden; any other state shows it.
		if(data.orderState == 3){
			fl_order_pay.setVisibility(View.GONE);
		}else{
			fl_order_pay.setVisibility(View.VISIBLE);
		}
		// The details are shown, and the failure panel hidden, only after every holder has its
		// data.
		ll_order_detail.setVisibility(View.VISIBLE);
		ll_loading_faild.setVisibility(View.GONE);
	}

	public void loadFaild(){
		// loadFaild is called from the worker thread, so the view changes are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ll_order_detail.setVisibility(View.GONE);
				ll_loading_faild.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		// Tapping the failure panel retries the same request.
		case R.id.ll_load_faild:
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onOrderCancled() {

	}

	@Override
	public void onOrderPaySuccessed() {
		// Reloads after a successful payment, so the shown state follows the server.
		initData();
	}

	@Override
	protected void onDestroy() {
		// Removes the observer registered in initializeView before the activity goes away.
		OrderStateManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	public void showDialogView() {
		// Both dialog methods go through showDialog; the flag picks show (true) or hide (false).
		LoadingDialogUtils.showDialog(OrderDetailActivity.this, mLoadingDialog, true);
	}

	public void dismissDialogView() {
		LoadingDialogUtils.showDialog(OrderDetailActivity.this, mLoadingDialog, false);
	}

}
