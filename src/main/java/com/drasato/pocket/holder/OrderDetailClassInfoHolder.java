/*
 * Rebuilds the class section of the order detail from scratch on each refresh. It stacks one
 * OrderDetailClassItemHolder view per class in orderClasses inside a LinearLayout rather than a
 * list.
 */
package com.drasato.pocket.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.model.BmOrderClass;
import com.drasato.pocket.model.BmOrderDetail;
import com.drasato.pocket.utils.UIUtils;

import java.util.List;

public class OrderDetailClassInfoHolder extends BaseHolder<BmOrderDetail> {
	
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;

	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.order_detail_class_info, null);
		ViewUtils.inject(this, view);
		
		return view;
	}

	@Override
	protected void refreshUI(BmOrderDetail data) {
		// Clearing first keeps a second refresh from adding duplicate rows after the old ones.
		ll_container.removeAllViews();
		
		List<BmOrderClass> orderItems = data.orderClasses;
		int size = orderItems.size();
		for (int i = 0; i < size; i++) {
			OrderDetailClassItemHolder classItemHolder = new OrderDetailClassItemHolder();
			classItemHolder.setData(orderItems.get(i));
			// Only the last row hides its divider, so with 3 classes that is i == 2. An empty list
			// adds nothing.
			if (i == size - 1) {
				classItemHolder.dismissDivider();
			}
			ll_container.addView(classItemHolder.getRootView());
		}
	}

}
