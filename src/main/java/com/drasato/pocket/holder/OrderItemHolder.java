/*
 * Renders one class row of an order in the order list and opens the payment page from its pay
 * button. A BmOrder can hold several classes. The caller passes the class index, and the row shows
 * the order header only for the first class and the price block only for the last, so consecutive
 * rows read as one order card. The single-argument refreshUI is empty; the two-argument form
 * stores the order in mData for the click handler.
 */
package com.drasato.pocket.holder;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.WebPayActivity;
import com.drasato.pocket.model.BmOrder;
import com.drasato.pocket.model.BmOrderClass;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

public class OrderItemHolder extends BaseHolder<BmOrder> implements View.OnClickListener{
	
	@ViewInject(R.id.rl_order_head)
	private RelativeLayout rl_order_head;
	
	@ViewInject(R.id.rl_price)
	private RelativeLayout rl_price;
	
	@ViewInject(R.id.tv_order_state)
	private TextView tv_order_state;
	
	@ViewInject(R.id.tv_order_number)
	private TextView tv_order_number;
	
	@ViewInject(R.id.tv_class_name)
    private TextView tv_class_name;
	
	@ViewInject(R.id.tv_teacher_name)
	private TextView tv_teacher_name;
	
	@ViewInject(R.id.tv_class_number)
	private TextView tv_class_number;
	
	@ViewInject(R.id.tv_create_time)
	private TextView tv_create_time;
	
    @ViewInject(R.id.tv_class_time)
    private TextView tv_class_time;
    
    @ViewInject(R.id.tv_total_price)
    private TextView tv_total_price;
    
    @ViewInject(R.id.tv_original_price)
    private TextView tv_original_price;
    
    @ViewInject(R.id.btn_pay)
    private Button btn_pay;

	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.order_item, null);
		ViewUtils.inject(this, view);
		// Anti-aliasing plus strike-through makes the original price show crossed out beside the
		// actual fee; setFlags replaces the paint's earlier flags.
		tv_original_price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
		// The listener is bound once per inflated view; onClick reads mData, which each refresh
		// replaces, so a recycled row pays for the order it currently shows.
		btn_pay.setOnClickListener(this);
		return view;
	}

	@Override
	protected void refreshUI(BmOrder info) {
		
	}
	
	protected void refreshUI(BmOrder info,int childPosition) {
		mData = info;
		String	state = "状态: ";
		// Maps the numeric order state to a label appended after the prefix; a state outside 0 to
		// 5 leaves only the prefix.
		switch (info.orderState) {
		case 0:
			state+="未支付";
			break;
        
		case 1:
			state +="正支付";
			break;
            
		case 2:
			state += "已支付";
			break;
            
		case 3:
			state +="订单交易成功";
			break;
            
		case 4:
			state +="订单失败";
			break;
            
		case 5:
			state += "撤单";
			break;
		default:
			
			break;
		}
		tv_order_state.setText(state);
		tv_order_number.setText("订单号 "+info.orderNo);
		
		// childPosition must be a valid index into orderClasses.
		BmOrderClass clazz = info.orderClasses.get(childPosition);
		tv_class_name.setText(clazz.className);
		tv_teacher_name.setText("授课教师: "+clazz.classTeacher);
		tv_class_number.setText("课程编码: "+clazz.classNo);
		tv_create_time.setText("报班日期: "+clazz.classCreateTime);
		tv_class_time.setText("授课日期: "+clazz.classLearnRange);
		
		// Only the actual fee is wrapped in a font tag, and Html.fromHtml turns it into styled
		// text so just the amount is colored.
		String	temp = "合计: <font color='#FF4A4D'>"+info.actualFee+"</font>";
		tv_total_price.setText(Html.fromHtml(temp));
		tv_original_price.setText("原价: "+info.originalFee);
		// Both blocks are reset to visible first because the view may be recycled from a row where
		// they were hidden. With three classes, index 0 keeps the head and hides the price, index
		// 1 hides both, and index 2 hides the head and keeps the price; with one class both stay
		// visible.
		rl_order_head.setVisibility(View.VISIBLE);
		rl_price.setVisibility(View.VISIBLE);
		
		if (childPosition!=0) {
			rl_order_head.setVisibility(View.GONE);
		}
		
		if (childPosition!=info.orderClasses.size()-1) {
			rl_price.setVisibility(View.GONE);
		}
		
		// Only state 3 hides the pay button; every other state, including 2, shows it.
		if (info.orderState==3) {
			btn_pay.setVisibility(View.GONE);
		}else {
			btn_pay.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		if (mData != null) {
			Intent intent = new Intent(UIUtils.getContext(), WebPayActivity.class);
			intent.putExtra("order_url", UrlConstants.PAY_MODE_URL+mData.orderId);
			// NEW_TASK is needed because the activity is started from the application context, not
			// from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.getContext().startActivity(intent);
		}
	}

}
