/*
 * Re-login screen for an account that last signed in through a third-party service. It shows the
 * inherited nickName and the headUrl avatar, and styles one login button from the inherited
 * thirdLoginType. Codes 50, 51 and 52 pick the qq, weixin and weibo background, label and icon in
 * initView. The same codes pick onClickLogin4QQ, onClickLogin4WeiXin or onClickLogin4WeiBo when
 * the button is tapped. Any other code leaves the button unstyled, and tapping it does nothing.
 * The header closes the screen or switches to passport login.
 */
package com.drasato.pocket.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.ImageLoaderManger;
import com.drasato.pocket.utils.AppLoginManager;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.UIUtils;

/**
 * 三方登陆
 *
 */
public class LoginAgainThirdActivity extends BaseThirdLoginActivity implements View.OnClickListener {
    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.headbar_right_btn_container)
    FrameLayout headBarRight;
    @ViewInject(R.id.headbar_right_btn)
    TextView headbarRightBtn;
    @ViewInject(R.id.flt_login)
    FrameLayout fltLogin;
    @ViewInject(R.id.tv_third_login)
    TextView btnThirdLogin;
    @ViewInject(R.id.iv_user_photo)
    CircleImageView ivUserPhoto;
    @ViewInject(R.id.tv_nickname)
    TextView tvNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login_again_third);
        // ViewUtils.inject follows setContentView so the @ViewInject fields resolve against this
        // layout before initView uses them.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        tvNickName.setText(nickName);
        ImageLoader.getInstance().displayImage(headUrl, ivUserPhoto,
                ImageLoaderManger.getInstance().getImageLoaderOptionsNoCache(R.mipmap.photo_default));
        headbarRightBtn.setText(UIUtils.getString(R.string.login_again_change));
        headBarLeft.setOnClickListener(this);
        headBarRight.setOnClickListener(this);
        fltLogin.setOnClickListener(this);
        // This switch and the one in onClick must use the same codes, or the button would be
        // styled for one service and log in with another.
        switch (thirdLoginType) {
            case 50:
                fltLogin.setBackgroundResource(R.drawable.btn_login_agian_qq);
                btnThirdLogin.setText(UIUtils.getString(R.string.login_again_qq_login));
                Drawable leftQQDrawable = getResources().getDrawable(R.mipmap.icon_qq_w);
                // setCompoundDrawables draws nothing without bounds, so each icon first gets its
                // minimum size as bounds; the 51 and 52 branches repeat this step.
                leftQQDrawable.setBounds(0, 0, leftQQDrawable.getMinimumWidth(), leftQQDrawable.getMinimumHeight());
                btnThirdLogin.setCompoundDrawables(leftQQDrawable, null, null, null);
                break;
            case 51:
                fltLogin.setBackgroundResource(R.drawable.btn_login_agian_weixin);
                btnThirdLogin.setText(UIUtils.getString(R.string.login_again_weixin_login));
                Drawable leftWeiXinDrawable = getResources().getDrawable(R.mipmap.icon_weixin_w);
                leftWeiXinDrawable.setBounds(0, 0, leftWeiXinDrawable.getMinimumWidth(), leftWeiXinDrawable.getMinimumHeight());
                btnThirdLogin.setCompoundDrawables(leftWeiXinDrawable, null, null, null);
                break;
            case 52:
                fltLogin.setBackgroundResource(R.drawable.btn_login_agian_weibo);
                btnThirdLogin.setText(UIUtils.getString(R.string.login_again_weibo_login));
                Drawable leftWeiBoDrawable = getResources().getDrawable(R.mipmap.icon_weibo_w);
                leftWeiBoDrawable.setBounds(0, 0, leftWeiBoDrawable.getMinimumWidth(), leftWeiBoDrawable.getMinimumHeight());
                btnThirdLogin.setCompoundDrawables(leftWeiBoDrawable, null, null, null);
                break;
            // Unknown codes keep the layout's default look for the button.
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.flt_login:
                // Dispatches to the base class login method that matches thirdLoginType.
                switch (thirdLoginType) {
                    case 50:
                        onClickLogin4QQ();
                        break;
                    case 51:
                        onClickLogin4WeiXin();
                        break;
                    case 52:
                        onClickLogin4WeiBo();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.headbar_right_btn_container:
                // Switching accounts closes this screen and opens passport login with the
                // open/not-move transition.
                finish();
                IntentTool.startActivityLoginPassport(this);
                overridePendingTransition(
                        R.anim.activity_open,
                        R.anim.activity_not_move);
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Closing always plays activity_finish as the exit animation, with no enter animation.
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish);
    }
}
