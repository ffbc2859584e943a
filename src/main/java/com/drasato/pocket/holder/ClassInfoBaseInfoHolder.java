/*
 * Fills the student summary header of the class info screen. initView inflates the layout and lets
 * xUtils bind the annotated views, then refreshUI loads the avatar and shows the name and the
 * gender label.
 */
package com.drasato.pocket.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.model.StuClassInfoResult;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UIUtils;

public class ClassInfoBaseInfoHolder extends BaseHolder<StuClassInfoResult>{
	@ViewInject(R.id.iv_student_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.tv_stu_name)
	private TextView tv_stu_name;
	@ViewInject(R.id.tv_stu_card_num)
	private TextView tv_stu_num;
	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;
	
	@Override
	protected View initView() {
		View view = View.inflate(UIUtils.getContext(), R.layout.class_info_base_info,null);
		// Binds the @ViewInject fields to views in the inflated layout, so refreshUI can only work
		// after this has run.
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * The avatar URL and the name come from Constants for the signed-in user, and the passed
	 * result supplies only the gender. One default picture covers an empty URL, the loading period
	 * and a failed load, so the photo slot is never blank.
	 */
	@Override
	protected void refreshUI(StuClassInfoResult stuClassInfoResult) {
		// 设置学生头像、姓名和性别
		DisplayImageOptions options = new DisplayImageOptions
				.Builder().showImageForEmptyUri( R.mipmap.photo_default )
				.showImageOnLoading( R.mipmap.photo_default )
				.showImageOnFail( R.mipmap.photo_default )
				.build();
		String url = "http://avatar-host.example/API_Avatar/img?u="+Constants.USER_ID;
		ImageLoader.getInstance().displayImage(url,iv_photo, options);
		tv_stu_name.setText(Constants.NICK_NAME);
		String gender = "";
		// Codes 0 and 4 both show "未知", and any code outside 0 to 4 keeps the empty string, which
		// clears tv_gender. For example, gender 2 shows "女".
		switch (stuClassInfoResult.gender) {
		case 0:
			gender = "未知";
			break;
		case 1:
			gender = "男";
			break;
		case 2:
			gender = "女";
			break;
		case 3:
			gender = "中性";
			break;
		case 4:
			gender = "未知";
			break;
		default:
			break;
		}
		tv_gender.setText(gender);
		
	}

}
