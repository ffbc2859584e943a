/*
 * Shows the pay and cancel buttons on the order detail screen and acts on them for the order held
 * in mData. Pay opens WebPayActivity with a payment URL built from the order id. Cancel first asks
 * for confirmation in a dialog, then posts the cancel request from a background pool thread. A
 * successful cancel goes back to the UI thread to close the detail activity and notify
 * OrderStateManager, whose observers reload their order lists.
 */
package com.drasato.pocket.holder;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.OrderDetailActivity;
import com.drasato.pocket.activity.WebPayActivity;
import com.drasato.pocket.manger.OrderStateManager;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.BmOrderDetail;
import com.drasato.pocket.model.CancleOrderResult;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderDetailPayHolder extends BaseHolder<BmOrderDetail> implements View.OnClickListener{
	@ViewInject(R.id.order_detail_btn_pay)
	private Button btn_pay;
	
	@ViewInject(R.id.order_detail_btn_cancle)
	private Button btn_cancle;
	
	/**
	 * Owning detail activity: the dialog's context, the starter of the pay screen, the owner of
	 * the loading view, and the screen finished after a cancel.
	 */
	private OrderDetailActivity mDetailUI;
	
	public OrderDetailPayHolder(OrderDetailActivity ui) {
		mDetailUI = ui;
	}

	@Override
	protected View initView() {
		View	view = View.inflate(UIUtils.getContext(), R.layout.order_detail_pay_part, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void refreshUI(BmOrderDetail data) {
		// Listeners are attached only once detail data exists, so taps before the first refresh do
		// nothing and mData is non-null when the handlers read orderId.
		if (data != null) {
			btn_pay.setOnClickListener(this);
			btn_cancle.setOnClickListener(this);
		}
	}
    

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.order_detail_btn_pay:
			payOrder();
			break;
            
		case R.id.order_detail_btn_cancle:
			showCancleDialog();
			break;

		default:
			break;
		}
	}

	private void showCancleDialog() {
		// Tapping outside does not close it; the two buttons in dialog_view close it, and only the
		// confirm button goes on to cancel the order.
		final Dialog dialog = new Dialog(mDetailUI,R.style.theme_dialog);
		dialog.setCanceledOnTouchOutside(false);
		View	dialogView = View.inflate(mDetailUI, R.layout.dialog_view, null);
		TextView tv_msg_dialog = (TextView) dialogView.findViewById(R.id.tv_msg_dialog);
		tv_msg_dialog.setText("您确定要取消该订单?");
		Button	btn_cancle_dialog = (Button) dialogView.findViewById(R.id.btn_cancle_dialog);
		Button	btn_confirm_dialog = (Button) dialogView.findViewById(R.id.btn_confirm_dialog);
		btn_cancle_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dialog.dismiss();
			}
		});
		btn_confirm_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dialog.dismiss();
				cancleOrder();
			}
		});
		dialog.setContentView(dialogView);
		if (!(dialog instanceof Dialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}
	}
	
	

	private void cancleOrder() {
		// doPost blocks, so the request runs on the long-task pool instead of on the click
		// handler's thread.
		ThreadManager.getLongPool().execute(new CancleOrderTask());
	}

	private class CancleOrderTask implements Runnable{

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair token = new BasicNameValuePair("accessToken", Constants.ACCESS_TOKEN);
			BasicNameValuePair orderId = new BasicNameValuePair("orderId", mData.orderId);
			
			params.add(token);
			params.add(orderId);
			
			// The detail activity's loading view is shown around the blocking doPost call and
			// hidden whether or not a result came back.
			mDetailUI.showDialogView();
			CancleOrderResult result = HttpsUtil.doPost(UrlConstants.ORDER_CANCEL_URL, params, CancleOrderResult.class);
			mDetailUI.dismissDialogView();
			// A null result is treated as no network; state 1 means the server cancelled the
			// order, and any other state shows the server's error text.
			if (result != null) {
				if (result.state == 1) {
					cancleOrderSuccessed();
				}else {
					UIUtils.showToast(result.error);
				}
			}else {
				UIUtils.showToast(UIUtils.getString(R.string.no_network));
			}
		}
	}
	
	private void cancleOrderSuccessed() {
		// Runs from the pool thread, so the toast, finish and notify are posted to the UI thread;
		// the notify lets list screens such as UnFinishOrderHolder reload.
		UIUtils.post(new Runnable() {
			
			@Override
			public void run() {
				UIUtils.showToast("订单已取消");
				mDetailUI.finish();
				OrderStateManager.getInstance().notifyOrderCancled();
			}
		});
	}

	private void payOrder() {
		Intent intent = new Intent(mDetailUI,WebPayActivity.class);
		// The order id is appended directly to PAY_MODE_URL and passed under the order_url key.
		intent.putExtra("order_url", UrlConstants.PAY_MODE_URL+mData.orderId);
		mDetailUI.startActivity(intent);
	}

}
