/*
 * Re-login screen that shows the inherited nickName, the headUrl avatar and a masked form of user,
 * then logs in with an SMS code. Tapping get_reg_code asks SmsUtil.sendLoginSms for a code, and a
 * "1" status starts a countdown that mHandler advances once a second. While it runs, canClickAble
 * and the disabled view block repeat requests. Tapping login shows the loading dialog and hands
 * mHandler to SmsUtil.verifyLoginSms; the handler's what 1 branch either stores the login or shows
 * the returned message. The header's right button switches to passport login.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gensee.utils.ACache;
import com.gensee.view.EditTextWithDel;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.ImageLoaderManger;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.RegisterCodeDto;
import com.drasato.pocket.utils.AppLoginManager;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.SmsUtil;
import com.drasato.pocket.utils.StringUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.view.LodDialogClass;

/**
 * 验证码登陆
 *
 */
public class LoginAgainSmsCodeActivity extends BaseLoginAgainActivity implements View.OnClickListener {

    /**
     * The what value for a countdown tick; mHandler also handles 1, the verification result, and
     * 100, which only closes the loading dialog.
     */
    public static final int MSG_ID_DEFAULT = 0x00;
    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.headbar_right_btn_container)
    FrameLayout headBarRight;
    @ViewInject(R.id.headbar_right_btn)
    TextView headbarRightBtn;
    @ViewInject(R.id.btn_login)
    TextView btnLogin;
    @ViewInject(R.id.get_reg_code)
    TextView getRegCode;
    @ViewInject(R.id.edt_code)
    EditTextWithDel edtCode;
    @ViewInject(R.id.iv_user_photo)
    CircleImageView ivUserPhoto;
    @ViewInject(R.id.tv_nickname)
    TextView tvNickName;
    @ViewInject(R.id.tv_account)
    TextView tvAccountInfo;

    /**
     * False while a countdown is running; onClick ignores get_reg_code taps then, and the end of
     * the countdown sets it back to true.
     */
    private boolean canClickAble = true;
    private int countDownSecond = 60;//验证码的重新发送倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login_again_sms_code);
        // Injection must follow setContentView so the @ViewInject fields resolve against this
        // layout, and initView needs those fields, so it runs last.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        tvNickName.setText(nickName);
        ImageLoader.getInstance().displayImage(headUrl, ivUserPhoto,
                ImageLoaderManger.getInstance().getImageLoaderOptionsNoCache(R.mipmap.photo_default));
        // The account line fills login_again_tip_login_code with the masked phone from
        // StringUtils.getSecretPhone(user), drawn in color_222222.
        StringUtils.setSpecialText(tvAccountInfo, R.string.login_again_tip_login_code, StringUtils.getSecretPhone(user), getResources().getColor(R.color.color_222222));
        headbarRightBtn.setText(UIUtils.getString(R.string.login_again_change));
        headBarLeft.setOnClickListener(this);
        headBarRight.setOnClickListener(this);
        getRegCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        edtCode.addTextChangedListener(new EditChangedListener());
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.get_reg_code:
                if (canClickAble)
                    getRegCode();
                break;
            case R.id.btn_login:
                login_btn_Click();
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.headbar_right_btn_container:
                // Switching accounts closes this screen before opening passport login with the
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

    /**
     * This Handler uses the no-argument constructor and is created while the activity is
     * constructed, so it is bound to the main thread's looper and every branch may touch views
     * directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    LodDialogClass.closeLodDialog();
                    break;
                case MSG_ID_DEFAULT: {//做了防并发处理
                    if (getRegCode != null) {
                        // countDownSecond-- shows the current value and then lowers it. Starting
                        // from 60, the ticks display 60, 59 … 1 and keep rescheduling. The tick
                        // that displays 0 leaves the counter at -1, so the else branch resets it
                        // to 60, re-enables the view and replaces the text with
                        // verificationcode_repost. The button therefore unlocks on the 61st tick,
                        // about 61 seconds after a successful send.
                        String sendVerificateSms_prompt = String.format(UIUtils.getString(R.string.verificationcode_post_reset), countDownSecond--);
                        getRegCode.setText(sendVerificateSms_prompt);
                        if (countDownSecond >= 0) {
                            canClickAble = false;
                            // Dropping any queued tick before posting keeps only one pending, so
                            // the countdown never runs faster than one step a second.
                            mHandler.removeMessages(MSG_ID_DEFAULT);
                            mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
                        } else {
                            countDownSecond = 60;
                            getRegCode.setEnabled(true);
                            canClickAble = true;
                            getRegCode.setText(getResources().getString(R.string.verificationcode_repost));
                        }
                    }
                    break;
                }
                case 1: {
                    LodDialogClass.closeLodDialog();
                    // Expects msg.obj to be a RegisterCodeDto; Status "1" means success, and any
                    // other status shows its Message as a toast.
                    RegisterCodeDto json = (RegisterCodeDto) msg.obj;
                    if ("1".equals(json.Status)) {
                        //登陆成功保存用户信息
                        ACache.get(LoginAgainSmsCodeActivity.this).put("KEY_USER", user);
                        // Login type "3" is stored next to the account under KEY_USER before
                        // UserLoginManager receives json.Data.
                        ACache.get(LoginAgainSmsCodeActivity.this).put("KEY_LOGINTYPE", "3");
                        UserLoginManager.getInstance().loginSuccess(json.Data);
                    } else {
                        UIUtils.showToast(json.Message);
                    }
                    break;
                }
            }

        }
    };

    /**
     * 进入倒计时状态
     */
    public void setGetCodeState() {
        // Posts the first tick one second after a successful send, so 60 first appears then; the
        // view is disabled and taps stay gated until the handler ends the countdown.
        mHandler.removeMessages(MSG_ID_DEFAULT);
        mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
        getRegCode.setEnabled(false);
        canClickAble = false;
    }

    /**
     * 恢复验证码正常状态
     */
    private void getRegisterFailure() {
        // Only reopens the tap gate; the view's text and enabled state are left as they are.
        canClickAble = true;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the one from the header buttons, plays activity_finish as the
        // exit animation with no enter animation.
        overridePendingTransition(0, R.anim.activity_finish);
    }

    /****
     * 获取验证码
     **/
    private void getRegCode() {
        SmsUtil.sendLoginSms(this, user, new SmsUtil.SendSmsCallBack() {
            @Override
            public void sendLoginSmsCallBack(String status) {
                // Only a "1" status starts the countdown; any other status leaves the button
                // usable for another try.
                if (status.equals("1"))
                    setGetCodeState();
                else
                    getRegisterFailure();
            }
        });
    }

    /**
     * 登录按钮点击事件
     */
    private void login_btn_Click() {
        LodDialogClass.showLodDialog(this);
        // Surrounding whitespace is trimmed before the code goes to SmsUtil.verifyLoginSms
        // together with mHandler and user; the handler closes the loading dialog.
        String sms = edtCode.getText().toString().trim();
        SmsUtil.verifyLoginSms(this, mHandler, sms, user);
    }

    /**
     * 监听验证码是否存在内容
     */
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String sms = edtCode.getText().toString().trim();
            // Whitespace-only input counts as empty, so the login button stays disabled until a
            // non-blank code is typed.
            if (!TextUtils.isEmpty(sms)) {//检测到验证码有内容，按钮就可以点击了
                btnLogin.setEnabled(true);
            } else {
                btnLogin.setEnabled(false);
            }
        }
    }
}
