/*
 * Fills the student and delivery part of the order detail screen from a BmOrderDetail, copying
 * name, mobile, student code, delivery way and address straight into their text views.
 */
package com.drasato.pocket.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.model.BmOrderDetail;
import com.drasato.pocket.utils.UIUtils;

public class OrderDetailStuInfoHolder extends BaseHolder<BmOrderDetail>{
	@ViewInject(R.id.ll_address)
	private LinearLayout ll_address;
	
	@ViewInject(R.id.order_detail_tv_name)
	private TextView order_detail_tv_name;
	
	@ViewInject(R.id.order_detail_tv_mobile)
	private TextView order_detail_tv_mobile;
	
	@ViewInject(R.id.order_detail_tv_stu_num)
	private TextView order_detail_tv_stu_num;
	
	@ViewInject(R.id.order_detail_tv_peisong_mode)
	private TextView order_detail_tv_peisong_mode;
	
	@ViewInject(R.id.order_detail_tv_peisong_address)
	private TextView order_detail_tv_peisong_address;
	

	@Override
	protected View initView() {
		View	view = View.inflate(UIUtils.getContext(), R.layout.order_detail_stu_info, null);
		ViewUtils.inject(this,view);
		return view;
	}

	@Override
	protected void refreshUI(BmOrderDetail data) {
		// There is no null check, so data must be non-null when refreshUI is called.
		order_detail_tv_name.setText(data.deliverName);
		order_detail_tv_mobile.setText(data.deliverMobile);
		order_detail_tv_stu_num.setText(data.deliverStudentCode);
		order_detail_tv_peisong_mode.setText(data.deliverWay);
		order_detail_tv_peisong_address.setText(data.deliverAddress);
		// When receiveOwn is true the whole address row is set to GONE, so it takes no space in
		// the layout.
		if(data.receiveOwn)
			ll_address.setVisibility(View.GONE);
	}

}
