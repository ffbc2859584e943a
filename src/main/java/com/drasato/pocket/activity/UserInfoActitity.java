/*
 * Shows the selected student's profile: name, student code, school, and either mobile or email. It
 * also offers a popup to switch between the bound student codes, or a link to bind one. All data
 * comes from static fields in Constants, and initializeView reads them to set every view, so it is
 * simply run again whenever those fields change. A switch in the popup updates
 * Constants.SELECT_USERINFO, saves the code, redraws the screen and tells UserLoginManager
 * observers. The activity is itself one of those observers between initializeView and onDestroy,
 * and it redraws in onChanged.
 */
package com.drasato.pocket.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.StudentCodeSelectAdapter;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.UserInfoBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.widget.SelectStudentCodePopWindowView;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActitity extends BaseActivity implements View.OnClickListener, UserLoginManager.LoginStatObserver {

    private LinearLayout userInfoll;
    private LinearLayout llNoStudentCode;
    private LinearLayout llHasStudentCode;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_info_actitity);
    }

    @Override
    protected void initializeView() {
        // The matching removal is in onDestroy. This line also runs each time initializeView is
        // called again, after a student switch and from onChanged.
        UserLoginManager.getInstance().addObserver(this);
        userInfoll = (LinearLayout) findViewById(R.id.ll_userInfo);
        llNoStudentCode = (LinearLayout) findViewById(R.id.ll_no_student_code);
        llHasStudentCode = (LinearLayout) findViewById(R.id.ll_has_student_code);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        ImageView changIV = (ImageView) findViewById(R.id.iv_icon);
        changIV.setOnClickListener(this);
        changIV.setImageResource(R.mipmap.nav_icon_sharing);
        ((TextView) findViewById(R.id.tv_act_title)).setText(R.string.student_info);
        TextView bindTv = (TextView) findViewById(R.id.tv_do);
        bindTv.setText(R.string.student_bind);
        bindTv.setOnClickListener(this);
        // The switch icon and the bind link never show together. With one or more bound codes, the
        // icon and the details block appear. With a null or empty list, only the bind link and the
        // empty prompt appear.
        if (Constants.USER_CODES != null && Constants.USER_CODES.size() >= 1) {//已绑
            changIV.setVisibility(View.VISIBLE);
            bindTv.setVisibility(View.GONE);
            llNoStudentCode.setVisibility(View.GONE);
            llHasStudentCode.setVisibility(View.VISIBLE);
        } else {//未绑定
            bindTv.setVisibility(View.VISIBLE);
            llNoStudentCode.setVisibility(View.VISIBLE);
            llHasStudentCode.setVisibility(View.GONE);
            changIV.setVisibility(View.GONE);
        }
        TextView studentName = (TextView) findViewById(R.id.tv_student_name);
        studentName.setText(Constants.NICK_NAME);
        TextView studentCode = (TextView) findViewById(R.id.tv_student_number);
        TextView studentPhoneOrEmail = (TextView) findViewById(R.id.tv_phone_or_email);
        TextView studentPhoneOrEmailValue = (TextView) findViewById(R.id.tv_phone_or_email_value);
        // Mobile takes priority over email. For example, with MOBILE empty and EMAIL set, the
        // label shows the email hint and the value shows EMAIL.
        if (!TextUtils.isEmpty(Constants.MOBILE)) {
            studentPhoneOrEmail.setText(R.string.hint_edt_phone);
            studentPhoneOrEmailValue.setText(Constants.MOBILE);
        } else {
            studentPhoneOrEmail.setText(R.string.hint_edt_email);
            studentPhoneOrEmailValue.setText(Constants.EMAIL);
        }

        TextView schoolName = (TextView) findViewById(R.id.tv_school_name);

        // With no selected student, the code and school views keep whatever text they already had.
        if (Constants.SELECT_USERINFO != null) {
            studentCode.setText(Constants.SELECT_USERINFO.userCode);
            schoolName.setText(Constants.SELECT_USERINFO.schoolName);
        }
    }

    @Override
    protected void initializeData() {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_icon://学员切换
                // Copies USER_CODES into a new list for the adapter. The icon is only visible when
                // USER_CODES held at least one entry at the last initializeView.
                List<UserInfoBean> mlist = new ArrayList<>();
                mlist.addAll(Constants.USER_CODES);
                showPopwindow(mlist);
                break;
            case R.id.tv_do://去绑定
                IntentTool.startActivityBind(this);
                break;
        }
    }

    /**
     * Builds the adapter over the given list and anchors the picker at the bottom of the root
     * layout. Picking an entry either opens binding or makes that entry the current student.
     */
    private void showPopwindow(List userCodeList) {
        SelectStudentCodePopWindowView mPopWindow;
        StudentCodeSelectAdapter adapter = new StudentCodeSelectAdapter(UserInfoActitity.this, userCodeList);
        mPopWindow = new SelectStudentCodePopWindowView(UserInfoActitity.this, new SelectStudentCodePopWindowView.OnItemClickListener() {
            @Override
            public void itemClick(Object data, int position) {
                UserInfoBean userInfoBean = (UserInfoBean) data;
                if (userInfoBean != null) {
                    // An entry whose userCode equals the other_student_code string is a
                    // placeholder meaning "bind another code", not a real student, so it opens the
                    // bind screen.
                    if (UIUtils.getString(R.string.other_student_code).equals(userInfoBean.userCode)) {
                        IntentTool.startActivityBind(UserInfoActitity.this);
                    } else {
                        // Saves the code under "selectstudentcode" and makes the entry the global
                        // selection, then redraws this screen. notifyChanged also reaches this
                        // activity as a registered observer, so its onChanged may redraw it a
                        // second time.
                        UIUtils.putString("selectstudentcode", userInfoBean.userCode);
                        Constants.SELECT_USERINFO = userInfoBean;
                        initializeView();
                        UserLoginManager.getInstance().notifyChanged();
                    }
                }
            }
        }, adapter);
        // When the window is a PopupWindow, it is shown through the VdsAgent hook; otherwise it is
        // shown directly. Both paths use the same anchor, gravity and zero offsets.
        if (mPopWindow instanceof PopupWindow) {
            VdsAgent.showAtLocation(mPopWindow, userInfoll, Gravity.BOTTOM, 0, 0);
        } else {
            mPopWindow.showAtLocation(userInfoll, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onLogined() {

    }

    @Override
    public void onExited() {

    }

    @Override
    public void onChanged() {
        // The redraw is posted through UIUtils instead of running inline on whatever thread
        // delivered the change.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                initializeView();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager stops calling back into an activity that has been destroyed.
        UserLoginManager.getInstance().deleteObserver(this);
    }
}
