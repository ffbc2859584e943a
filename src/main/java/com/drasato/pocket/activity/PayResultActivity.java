/*
 * Shows a payment outcome read from the "payResult" extra: 1 means success, and any other value,
 * including a missing extra, means failure. initializeView fills the same title, icon and texts
 * with success or failure strings. onClick gives the two buttons meanings that depend on that
 * result. Both buttons can end every activity tracked by AppManager, which this screen joins on
 * creation.
 */
package com.drasato.pocket.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.utils.AppManager;
import com.drasato.pocket.utils.IntentTool;

/**
 * 支付结果页面
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

	int paySuccess;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_pay_result);
	}

	@Override
	protected void initializeView() {

		// Registered with AppManager, whose finishAllActivity is called from onClick.
		AppManager.getAppManager().addActivity(this);

		// 0:支付失败 1:支付成功
		paySuccess = getIntent().getIntExtra("payResult", 0);


		ImageView ivPayStatus = (ImageView) findViewById(R.id.iv_pay_status);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tv_act_title);

		TextView tvPayStatus = (TextView) findViewById(R.id.tv_pay_staus);
		TextView tvStart = (TextView) findViewById(R.id.tv_start);

		TextView tvFinishOrCancle = (TextView) findViewById(R.id.tv_finish_or_continue);
		tvFinishOrCancle.setOnClickListener(this);

		TextView tvOrderOrGiveup = (TextView) findViewById(R.id.tv_to_order_or_do_giveup);
		tvOrderOrGiveup.setOnClickListener(this);

		TextView tvPayBtm = (TextView) findViewById(R.id.tv_pay_btm);

		// Only exactly 1 counts as success; the default 0 takes the failure branch.
		if (paySuccess == 1) {

			tvTitle.setText(R.string.pay_success);
			ivPayStatus.setImageResource(R.mipmap.pay_succeed);
			tvPayStatus.setText(R.string.pay_success);
			tvStart.setText(R.string.pay_success_info);
			tvFinishOrCancle.setText(R.string.finish);
			tvOrderOrGiveup.setText(R.string.pay_see_order);
			tvPayBtm.setText(R.string.paysuccess_btm);

		} else {

			tvTitle.setText(R.string.pay_fail);
			ivPayStatus.setImageResource(R.mipmap.pay_failure);
			tvPayStatus.setText(R.string.pay_fail);
			tvStart.setText(R.string.pay_fail_info);
			tvFinishOrCancle.setText(R.string.pay_contiune);
			tvOrderOrGiveup.setText(R.string.pay_giveup);
			tvPayBtm.setText(R.string.payfail_btm);

		}

	}



	@Override
	protected void initializeData() {

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()){

			case R.id.back:
				finish();
				break;

			case R.id.tv_finish_or_continue: // 完成/继续支付

				// On failure, "continue" only closes this screen; on success it also ends all
				// tracked activities and broadcasts "gotohome".
				if(paySuccess ==1){
					AppManager.getAppManager().finishAllActivity();
					Intent intent = new Intent();
					intent.setAction("gotohome");
					sendBroadcast(intent);
				}

				finish();
				break;

			case R.id.tv_to_order_or_do_giveup: // 查看订单/放弃订单
				if(paySuccess ==1){ //支付成功跳转到已完成

					// Page index 1 is the finished tab and 0 the unfinished tab; the true flag
					// marks the order screen as opened from here.
					IntentTool.startActivityOrder(this, 1, true);
				}else{
					//支付失败，跳转到"未完成"

					IntentTool.startActivityOrder(this, 0, true);

				}
				// Runs after the order screen has been started, for both results.
				AppManager.getAppManager().finishAllActivity();
				break;

		}
	}



}
