/*
 * Shows the money section of an order detail: the original price, the delivery fee added, the
 * ticket and voucher amounts subtracted, and the total. Each amount is printed as given with its
 * sign and "¥", and the total is the actualFee field, not a sum worked out here.
 */
package com.drasato.pocket.holder;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.model.BmOrderDetail;
import com.drasato.pocket.utils.UIUtils;

public class OrderDetailMoneyInfoHolder extends BaseHolder<BmOrderDetail> {
	
	@ViewInject(R.id.oder_detail_tv_class_price)
	private TextView oder_detail_tv_class_price;
	@ViewInject(R.id.oder_detail_tv_deliverFee)
	private TextView oder_detail_tv_deliverFee;
	@ViewInject(R.id.oder_detail_tv_ticket_price)
	private TextView oder_detail_tv_ticket_price;
	@ViewInject(R.id.oder_detail_tv_voucher_price)
	private TextView oder_detail_tv_voucher_price;
	@ViewInject(R.id.order_detail_total_price)
	private TextView order_detail_total_price;
	@ViewInject(R.id.order_detail_original_price)
	private TextView order_detail_original_price;
	

	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.order_detail_money_info, null);
		ViewUtils.inject(this, view);
		
		// Set once in initView because the paint keeps its flags across setText calls. setFlags
		// replaces the old flags, so anti-aliasing is named again alongside the strike-through.
		order_detail_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		return view;
	}

	@Override
	protected void refreshUI(BmOrderDetail data) {
		oder_detail_tv_class_price.setText("¥" + data.originalFee);
		oder_detail_tv_deliverFee.setText("+¥" + data.deliverFee);
		oder_detail_tv_ticket_price.setText("-¥" + data.ticketFee);
		oder_detail_tv_voucher_price.setText("-¥" + data.voucherFee);
		order_detail_total_price.setText("¥" + data.actualFee);
		// The original fee appears twice: as the class price line and struck through here.
		order_detail_original_price.setText("¥" + data.originalFee);
	}

}
