/*
 * Shows the order number and creation time of an order detail, copied as given from BmOrderDetail
 * into two text views that initView binds through xUtils injection.
 */
package com.drasato.pocket.holder;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.model.BmOrderDetail;
import com.drasato.pocket.utils.UIUtils;

public class OrderDetailOrderInfoHolder extends BaseHolder<BmOrderDetail> {
	
	@ViewInject(R.id.tv_order_num)
	private TextView tv_order_num;
	@ViewInject(R.id.tv_order_create_time)
	private TextView tv_order_create_time;

	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.order_detail_order_info, null);
		ViewUtils.inject(this, view);
		
		return view;
	}

	@Override
	protected void refreshUI(BmOrderDetail data) {
		tv_order_num.setText(data.orderNo);
		tv_order_create_time.setText(data.orderTime);
	}

}
