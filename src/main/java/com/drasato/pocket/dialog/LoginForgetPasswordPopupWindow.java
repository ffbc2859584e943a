/*
 * Builds a full-screen popup offering forgotten-password choices and shows it from inside the
 * constructor, so creating the object is enough to display it. The whole layout fades in and its
 * inner panel slides in from the bottom. The code and reset buttons report to the caller's
 * listener. The cancel button, or a tap that reaches the root layout, dismisses the popup.
 */
package com.drasato.pocket.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.drasato.pocket.R;

public class LoginForgetPasswordPopupWindow  extends PopupWindow {


    private View mMenuView;
    private Button btn_code,btn_reset,btn_cancel;

    public LoginForgetPasswordPopupWindow(Context mContext, View parent, View.OnClickListener itemsOnClick) {
        super(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_login_forget_password_popupwindows, null);
        mMenuView.invalidate();
        mMenuView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

        LinearLayout ll_popup = (LinearLayout) mMenuView.findViewById(R.id.ll_popup);
        RelativeLayout root = (RelativeLayout) mMenuView.findViewById(R.id.root);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

        //设置弹出框的属性和View
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background lets the popup respond to outside touches and the back key on
        // older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(mMenuView);

        // Anchored to the bottom of parent with no offset. The buttons are wired just after this,
        // still on the same UI-thread call, so no click can arrive in between.
        VdsAgent.showAtLocation(this,parent, Gravity.BOTTOM, 0, 0);
        btn_code = (Button) mMenuView.findViewById(R.id.item_popupwindows_code);
        btn_reset = (Button) mMenuView.findViewById(R.id.item_popupwindows_reset);
        btn_cancel = (Button) mMenuView.findViewById(R.id.item_popupwindows_cancel);
        //设置按钮监听
        btn_reset.setOnClickListener(itemsOnClick);
        btn_code.setOnClickListener(itemsOnClick);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });

        // The popup is MATCH_PARENT in both directions, so the root covers the screen and tapping
        // its empty area closes the popup.
        root.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });

    }
}
