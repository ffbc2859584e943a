/*
 * Binds one class of an order detail. Eight fields are copied to their text views, then six of
 * them are hidden when empty so missing details take no space. OrderDetailClassInfoHolder calls
 * dismissDivider on the final row.
 */
package com.drasato.pocket.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.model.BmOrderClass;
import com.drasato.pocket.utils.UIUtils;

public class OrderDetailClassItemHolder extends BaseHolder<BmOrderClass> {
	
	@ViewInject(R.id.tv_class_name)
	private TextView tv_class_name;
	@ViewInject(R.id.tv_teacher_name)
	private TextView tv_teacher_name;
	@ViewInject(R.id.tv_class_code)
	private TextView tv_class_code;
	@ViewInject(R.id.tv_class_address)
	private TextView tv_class_address;
	@ViewInject(R.id.tv_class_date)
	private TextView tv_class_date;
	@ViewInject(R.id.tv_learn_time)
	private TextView tv_learn_time;
	@ViewInject(R.id.tv_class_price)
	private TextView tv_class_price;
	@ViewInject(R.id.tv_class_type)
	private TextView tv_class_type;
	@ViewInject(R.id.view_divider)
	private View view_divider;

	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.order_detail_class_item, null);
		ViewUtils.inject(this, view);
		
		return view;
	}

	@Override
	protected void refreshUI(BmOrderClass data) {
		tv_class_name.setText(data.className);
		tv_teacher_name.setText(data.classTeacher);
		tv_class_code.setText(data.classNo);
		tv_class_address.setText(data.classPlace);
		tv_class_date.setText(data.classLearnRange);
		tv_learn_time.setText(data.classLearnTime);
		// The "¥" prefix keeps this text from ever being empty, and the price is not among the
		// views hidden below.
		tv_class_price.setText("¥" + data.classUnitPrice);
		tv_class_type.setText(data.classRegistStatus);
		
		// Visibility is read back from each view after setText, so a null or empty field hides its
		// view, because TextView shows null as empty text. Each call sets visibility both ways, so
		// a reused holder shows a view again when its data returns.
		tv_class_name.setVisibility(TextUtils.isEmpty(tv_class_name.getText())? View.GONE : View.VISIBLE);
		tv_teacher_name.setVisibility(TextUtils.isEmpty(tv_teacher_name.getText())? View.GONE : View.VISIBLE);
		tv_class_code.setVisibility(TextUtils.isEmpty(tv_class_code.getText())? View.GONE : View.VISIBLE);
		tv_class_address.setVisibility(TextUtils.isEmpty(tv_class_address.getText())? View.GONE : View.VISIBLE);
		tv_class_date.setVisibility(TextUtils.isEmpty(tv_class_date.getText())? View.GONE : View.VISIBLE);
		tv_learn_time.setVisibility(TextUtils.isEmpty(tv_learn_time.getText())? View.GONE : View.VISIBLE);
	}
	
	public void dismissDivider() {
		// Hides only the divider. Nothing here shows it again, so it stays hidden for this holder.
		view_divider.setVisibility(View.GONE);
	}

}
