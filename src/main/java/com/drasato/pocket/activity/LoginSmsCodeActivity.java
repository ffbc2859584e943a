/*
 * Phone-number login by SMS code. The user first asks for a code, which starts a countdown driven
 * by delayed messages to mHandler, and then submits the phone and code; mHandler also receives the
 * login result. The click handler, the send callback and the countdown all share canClickAble and
 * the button state, so a new code can be requested only after the countdown runs out or a send
 * fails. One text-watcher class, attached to both fields, keeps the login button enabled only
 * while both inputs are valid. Other clicks close this screen and open password login, phone
 * enrolment or registration.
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
import com.drasato.pocket.R;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.RegisterCodeDto;
import com.drasato.pocket.utils.AppLoginManager;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.SmsUtil;
import com.drasato.pocket.utils.StringUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.view.LodDialogClass;

/**
 * @ClassName:LoginSmsCodeActivity
 * @Placement:Activity<br/>
 * @Func: 用户登录界面
 */
public class LoginSmsCodeActivity extends BaseWhiteActivity implements View.OnClickListener {
    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.headbar_right_btn_container)
    FrameLayout headBarRight;
    @ViewInject(R.id.edt_code)
    EditTextWithDel edtCode;

    @ViewInject(R.id.get_reg_code)
    TextView getRegCode;

    @ViewInject(R.id.btn_login)
    TextView btnLogin;

    @ViewInject(R.id.edt_phone)
    EditTextWithDel edtPhone;

    @ViewInject(R.id.headbar_right_btn)
    TextView headbarRightBtn;

    @ViewInject(R.id.tv_enrolment_phone)
    TextView tvEnrolmentPhone;

    @ViewInject(R.id.tv_passport_login)
    TextView tvPassportLogin;

    //记录手机号,用于后边登录或者注册
    private String mPhone;
    /**
     * Gate for the get-code click. It is cleared when a send succeeds and the countdown starts,
     * and set again when a send fails or the countdown ends.
     */
    private boolean canClickAble = true;
    /**
     * Seconds still to display. The tick handler decrements it after formatting and resets it to
     * 60 once it drops below zero.
     */
    private int countDownSecond = 60;

    /**
     * msg.what value that marks a countdown tick. mHandler uses what 1 for a login result, and
     * what 100 only dismisses the loading dialog.
     */
    public static final int MSG_ID_DEFAULT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login_sms_code);
        // Injection fills the @ViewInject fields from the layout just set. It must come after
        // setContentView and before initView, which dereferences those fields.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        headbarRightBtn.setText(UIUtils.getString(R.string.register));
        headBarLeft.setOnClickListener(this);
        headBarRight.setOnClickListener(this);
        getRegCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvEnrolmentPhone.setOnClickListener(this);
        tvPassportLogin.setOnClickListener(this);
        // Each watcher rereads both fields on every edit, so the login button reflects the pair
        // whichever field changed.
        edtPhone.addTextChangedListener(new EditChangedListener());
        edtCode.addTextChangedListener(new EditChangedListener());
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.get_reg_code:
                // Ignored while the countdown runs, because canClickAble stays false from
                // setGetCodeState until the final tick.
                if (canClickAble) {
                    getRegCode();
                }
                break;
            case R.id.btn_login:
                login_btn_Click();
                break;
            // Each navigation case finishes this screen before starting the next one, so this
            // screen does not stay behind it.
            case R.id.tv_passport_login:
                finish();
                IntentTool.startActivityLoginPassport(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            case R.id.tv_enrolment_phone:
                finish();
                IntentTool.startActivityLoginEnrolmentPhone(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.headbar_right_btn_container:
                finish();
                IntentTool.startActivityRegister(this);
                this.overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
        }
    }

    /**
     * 设置获取验证码的状态
     */
    public void setGetCodeState() {
        // Dropping any queued tick first keeps a single chain of one-second ticks; two chains
        // would count down twice as fast.
        mHandler.removeMessages(MSG_ID_DEFAULT);
        mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
        // Disabling the view and clearing the flag together block repeat requests until the
        // countdown ends.
        getRegCode.setEnabled(false);
        canClickAble = false;
    }

    /**
     * 获取验证码失败,让edittext重新可编辑,按钮重新可以点击
     */
    private void getRegisterFailure() {
        // The get-code view was never disabled on this path, so restoring the flag is enough to
        // allow another request.
        edtPhone.setEnabled(true);
        canClickAble = true;
    }

    /**
     * 获取验证码
     */
    private void getRegCode() {
        // The trimmed phone is stored in mPhone. login_btn_Click overwrites it, and a successful
        // login caches that later value.
        mPhone = edtPhone.getText().toString().trim();
        SmsUtil.sendLoginSms(this, mPhone, new SmsUtil.SendSmsCallBack() {

            @Override
            public void sendLoginSmsCallBack(String status) {

                // Status "1" means the code was sent and starts the countdown; any other status
                // goes to getRegisterFailure.
                if (status.equals("1")) {
                    edtPhone.setEnabled(true);
                    setGetCodeState();
                } else {
                    getRegisterFailure();
                }
            }
        });

    }

    /**
     * 用户登录
     */
    private void login_btn_Click() {
        // The loading dialog opened here is closed in mHandler when a message with what 1 or 100
        // arrives.
        LodDialogClass.showLodDialog(this);
        mPhone = edtPhone.getText().toString().trim();
        String sms = edtCode.getText().toString().trim();
        // mHandler is passed in so the outcome can return as a message handled in handleMessage.
        SmsUtil.verifyLoginSms(this, mHandler, sms, mPhone);

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ID_DEFAULT:
                    // When getRegCode is null no further tick is scheduled, so the countdown
                    // simply stops.
                    if (getRegCode != null) {
                        // The text is formatted with the current value before it is decremented.
                        // The first tick, one second after the send, shows 60 and leaves 59; the
                        // tick showing 1 leaves 0 and schedules one more.
                        String codeContent = String.format(UIUtils.getString(R.string.verificationcode_post_reset), countDownSecond--);
                        getRegCode.setText(codeContent);
                        if (countDownSecond >= 0) {
                            canClickAble = false;
                            mHandler.removeMessages(MSG_ID_DEFAULT);
                            mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
                        } else {
                            countDownSecond = 60;
                            //恢复获取验证码按钮的可点击样式
                            getRegCode.setEnabled(true);
                            canClickAble = true;
                            //恢复获取验证码按钮为获取验证码状态
                            getRegCode.setText(getResources().getString(R.string.verificationcode_repost));
                        }
                    }

                    break;
                case 1://登录结果
                    LodDialogClass.closeLodDialog();
                    // A message with what 1 must carry a RegisterCodeDto in obj; a Status of "1"
                    // counts as success.
                    RegisterCodeDto json = (RegisterCodeDto) msg.obj;
                    if ("1".equals(json.Status)) {
                        // On success the phone and the login type "3" are cached under fixed keys
                        // before UserLoginManager receives the returned Data.
                        ACache.get(LoginSmsCodeActivity.this).put("KEY_USER", mPhone);
                        ACache.get(LoginSmsCodeActivity.this).put("KEY_LOGINTYPE", "3");
                        UserLoginManager.getInstance().loginSuccess(json.Data);
                    } else {
                        // On failure the server's Message text is shown as a toast.
                        UIUtils.showToast(json.Message);
                    }
                    break;
                case 100:
                    LodDialogClass.closeLodDialog();
                    break;
            }
        }
    };

    /**
     * ClassName:EditChangedListener <br/>
     * Function: 编辑框文本变化监听
     */
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 手机号和验证码都满足条件的情况下，按钮设置可点击
            String phone = edtPhone.getText().toString().trim();
            // The button is enabled only when the trimmed phone is non-empty and passes
            // StringUtils.isPhone and the trimmed code is non-empty; any other case disables it.
            if ((!TextUtils.isEmpty(phone)) && (StringUtils.isPhone(phone)) && (!TextUtils.isEmpty(edtCode.getText().toString().trim()))) {
                btnLogin.setEnabled(true);
            } else {
                btnLogin.setEnabled(false);
            }
        }
    }

    @Override
    public void finish() {
        // Every close of this screen goes through here and requests the finish animation,
        // including the navigation cases in onClick.
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish);
    }
}
