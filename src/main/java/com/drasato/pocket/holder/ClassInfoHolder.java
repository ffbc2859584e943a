/*
 * Binds one class row. Course name, student code, class code and start date are copied straight
 * from the BmClass, and the numeric dState is turned into a status label.
 */
package com.drasato.pocket.holder;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.model.BmClass;
import com.drasato.pocket.utils.UIUtils;

public class ClassInfoHolder extends BaseHolder<BmClass> {
	@ViewInject(R.id.tv_stu_code)
	private TextView tv_stu_code;
	@ViewInject(R.id.tv_course_status)
	private TextView tv_course_status;
	@ViewInject(R.id.tv_course_name)
	private TextView tv_course_name;
	@ViewInject(R.id.tv_class_num)
	private TextView tv_class_num;
	@ViewInject(R.id.tv_class_start_time)
	private TextView tv_class_start_time;

	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.class_act_class_info_item, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void refreshUI(BmClass classDetailsResult) {
		tv_course_name.setText(classDetailsResult.sClassName);
		tv_stu_code.setText(classDetailsResult.sStudentCode);
		tv_class_num.setText(classDetailsResult.sClassCode);
		tv_class_start_time.setText(classDetailsResult.dtBeginDate);
		String courseState;
		// Codes 1 to 4 each have their own label, and anything else, such as 0 or 5, shows "未知".
		// For example, dState 3 shows "上课中".
		switch (classDetailsResult.dState) {
		case 1:
			courseState = "转/退班";
			break;
		case 2: 
			courseState = "未开课";
			break;
		case 3: 
			courseState = "上课中";
			break;
		case 4: 
			courseState = "结课";
			break;

		default:courseState = "未知";
			break;
		}
		tv_course_status.setText(courseState);
	}

}
