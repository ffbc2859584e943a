/*
 * Runs the first half of sign-up: phone entry, a server check that the number is free, an SMS code
 * request with a 60-second resend countdown, then server verification of the typed code before
 * opening the password screen. Data flows from the phone watcher into mPhone, then through
 * checkPhoneIsExist, getRegisterCode and setGetCodeState, while checkRegisterCode runs separately
 * from the register button. The canClickAble flag is shared by the click handler, the network
 * callbacks and the countdown Handler, so only one check-and-send sequence runs at a time. Each
 * signed request lowercases method + appid + guid + the request's fields + app key and sends its
 * MD5 as "sign".
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.gensee.view.EditTextWithDel;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.model.RegisterCodeDto;
import com.drasato.pocket.utils.AppLoginManager;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.Md5Utils;
import com.drasato.pocket.utils.StringUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LodDialogClass;

import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * 注册业务
 */
public class RegisterActivity extends BaseWhiteActivity implements View.OnClickListener {
    /**
     * What tells countdown tick messages apart; removeMessages before each send keeps at most one
     * tick pending.
     */
    public static final int MSG_ID_DEFAULT = 0;
    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.headbar_right_btn_container)
    FrameLayout headBarRight;
    @ViewInject(R.id.headbar_right_btn)
    TextView headbarRightBtn;
    @ViewInject(R.id.edt_phone)
    EditTextWithDel edtPhone;
    @ViewInject(R.id.edt_code)
    EditTextWithDel edtCode;
    @ViewInject(R.id.get_reg_code)
    TextView getRegCode;
    @ViewInject(R.id.btn_register)
    TextView btnRegister;
    /**
     * Stays false while the phone check or SMS request is in flight and while the countdown runs;
     * failure paths and the end of the countdown set it back to true.
     */
    private boolean canClickAble = true;
    /**
     * Seconds shown on the get-code button; the Handler decrements it each tick and restores it to
     * 60 when it goes negative.
     */
    private int countDownSecond = 60;
    /**
     * The trimmed phone text, written only by EditPhoneChangedListener; it stays null until the
     * phone field is first edited, which assertGetRegCode reports as empty.
     */
    private String mPhone;

    /**
     * Each tick shows the current value, then decrements it (postfix). The ticks show 60, 59, … 1.
     * The tick that shows 0 leaves -1, takes the else branch and at once replaces the text with
     * the resend label, re-enabling the button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ignores ticks when the view field is null, such as before injection.
            if (getRegCode != null) {
                String codeContent = String.format(UIUtils.getString(R.string.verificationcode_post_reset), countDownSecond--);
                getRegCode.setText(codeContent);
                if (countDownSecond >= 0) {
                    canClickAble = false;
                    // Clears any queued tick before scheduling the next one a second later, so the
                    // chain never doubles up.
                    mHandler.removeMessages(MSG_ID_DEFAULT);
                    mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
                } else {
                    countDownSecond = 60;
                    getRegCode.setEnabled(true);
                    canClickAble = true;
                    getRegCode.setText(getResources().getString(R.string.verificationcode_repost));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_register);
        // The annotated view fields stay null until injection, so it must run before initView.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        headbarRightBtn.setText(UIUtils.getString(R.string.loadingpager));
        headBarLeft.setOnClickListener(this);
        headBarRight.setOnClickListener(this);
        getRegCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        edtCode.addTextChangedListener(new EditChangedListener());
        edtPhone.addTextChangedListener(new EditPhoneChangedListener());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the get-code tap checks canClickAble; repeated taps during a request or the
        // countdown do nothing.
        if (v.getId() == R.id.get_reg_code) {
            if (canClickAble)
                getRegCode();

        } else if (v.getId() == R.id.btn_register) {
            register();

        } else if (v.getId() == R.id.headbar_left_btn_container) {
            finish();

        } else if (v.getId() == R.id.headbar_right_btn_container) {
            // finish() applies its own exit transition first; the open animation set after
            // starting the login screen then replaces it.
            finish();
            IntentTool.startActivityLoginPassport(this);
            overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
        }
    }

    /**
     * 判断手机号合法且不为空
     *
     * @return false 不满足条件
     */
    private boolean assertGetRegCode() {
        // Returns true only when mPhone is non-empty and passes StringUtils.isPhone; otherwise one
        // toast explains whether it was empty or badly formatted.
        boolean res = false;
        if (!TextUtils.isEmpty(mPhone)) {
            if (!StringUtils.isPhone(mPhone)) {
                UIUtils.showToast(UIUtils.getString(R.string.error_tip_phone_format));
            } else {
                res = true;
            }
        } else {
            UIUtils.showToast(UIUtils.getString(R.string.error_tip_phone_null));
        }
        return res;
    }

    /**
     * 设置获取验证码倒计时状态
     */
    public void setGetCodeState() {
        //倒计时
        mHandler.removeMessages(MSG_ID_DEFAULT);
        // The first tick arrives after one second, but the button is disabled and clicks are
        // blocked right away.
        mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
        getRegCode.setEnabled(false);
        canClickAble = false;
    }


    /**
     * 先检测该手机号是否已注册，未注册才发验证码
     * 检查结果代码：1=此手机号可注册；2=此手机号已注册
     */
    private void checkPhoneIsExist() {
        // The server answers with a bare string. "1" chains straight into getRegisterCode and
        // leaves canClickAble false. "2", any other text, null or a failure set canClickAble back
        // to true and show a toast.
        RequestParams params = new RequestParams();
        params.addFormDataPart("method", "CheckUserV2");
        params.addFormDataPart("appid", UrlConstants.U2APPID);
        params.addFormDataPart("sign", "v");
        params.addFormDataPart("user", mPhone);

        Log.e("checkPhoneIsExist ", UrlConstants.U2_REGISTER_LOGIN + "?" + params);

        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // Clicks are blocked from the moment the check starts, so a second tap cannot send
                // a duplicate check.
                canClickAble = false;
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(String res) {
                super.onSuccess(res);
                if (res != null) {
                    // Only this branch keeps clicks blocked; getRegisterCode's callbacks decide
                    // when they reopen.
                    if ("1".equals(res)) {
                        getRegisterCode();
                    } else if ("2".equals(res)) {
                        canClickAble = true;
                        UIUtils.showToast("手机号已注册！");
                    } else {
                        canClickAble = true;
                        UIUtils.showToast("验证手机号失败！");
                    }
                } else {
                    canClickAble = true;
                    UIUtils.showToast("验证手机号失败！");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                UIUtils.showToast("验证手机号失败！");
                canClickAble = true;
            }
        });
    }

    /**
     * 获取验证码信息
     */
    private void getRegisterCode() {
        // The signature text joins method, appid, guid, mobile and app key in that order,
        // lowercases all of it and hashes it with MD5. The form fields are sent in a different
        // order, so only the concatenation order matters for the sign.
        String appId = UrlConstants.U2APPID;
        String method = "SmsLoginSendSmsCodeV5";
        // A new random guid for each request goes into both the signed text and the form, so no
        // two signatures repeat.
        String guid = UUID.randomUUID().toString();
        String mobile = mPhone;
        String text = method + appId + guid + mobile + UrlConstants.U2APPKEY;
        String signText = text.toLowerCase();
        String sign = Md5Utils.MD5(signText);

        RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", appId);
        params.addFormDataPart("mobile", mobile);
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("sign", sign);

        Log.e("signText", UrlConstants.U2_REGISTER_LOGIN + "?" + params);

        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(RegisterCodeDto res) {
                super.onSuccess(res);
                if (res != null) {
                    // Status "1" starts the countdown through setGetCodeState. A different status,
                    // a null body or an HTTP failure all go to getRegisterFailure instead.
                    if ("1".equals(res.Status)) {
                        edtPhone.setEnabled(true);
                        setGetCodeState();
                    } else {
                        getRegisterFailure();
                    }
                } else {
                    getRegisterFailure();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                getRegisterFailure();
            }
        });
    }

    /**
     * 校验手机验证码
     */
    private void checkRegisterCode() {
        // Same signing scheme as getRegisterCode, with the trimmed SMS code inserted after the
        // mobile number.
        String appId = UrlConstants.U2APPID;
        String method = "VerifyMobileSmsCodeV2";
        String guid = UUID.randomUUID().toString();
        String mobile = mPhone;
        String smsCode = edtCode.getText().toString().trim();
        String text = method + appId + guid + mobile + smsCode + UrlConstants.U2APPKEY;
        String signText = text.toLowerCase();
        String sign = Md5Utils.MD5(signText);

        RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", appId);
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("mobile", mobile);
        params.addFormDataPart("smsCode", smsCode);
        params.addFormDataPart("sign", sign);

        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                // Closes the loading dialog that register() opened; onFailure closes it as well.
                LodDialogClass.closeLodDialog();
            }

            @Override
            protected void onSuccess(RegisterCodeDto res) {
                super.onSuccess(res);
                if (res != null) {
                    if ("1".equals(res.Status)) {
                        // Passes the phone and the trimmed code as extras. The password screen
                        // reads them as "phone" and "code" and sends them with its RegisterV2
                        // request.
                        IntentTool.startActivityRegisterSetPsd(RegisterActivity.this, mPhone, edtCode.getText().toString().trim());
                        overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                    } else
                        UIUtils.showToast(res.Message);
                } else {
                    UIUtils.showToast("验证码错误");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                LodDialogClass.closeLodDialog();
                UIUtils.showToast("验证码错误");
            }
        });
    }

    /**
     * Shared failure path of the SMS request: it re-enables the phone field and clicks without
     * starting the countdown.
     */
    private void getRegisterFailure() {
        edtPhone.setEnabled(true);
        canClickAble = true;
        UIUtils.showToast("获取验证码失败！");
    }


    /**
     * 获取验证码
     */
    private void getRegCode() {
        // Only a valid number reaches the server; the SMS request is started from the check's
        // success callback, not from here.
        if (assertGetRegCode()) {
            checkPhoneIsExist();
        }
    }

    private void register() {
        // The loading dialog must be showing before the request, because checkRegisterCode's
        // callbacks are what close it.
        LodDialogClass.showLodDialog(this);
        checkRegisterCode();
    }


    /**
     * Watches the code field. Before each edit it re-validates the phone field and toasts if the
     * phone is empty or malformed. After each edit it enables the register button only when the
     * phone is valid and the code is non-empty.
     */
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            String phoneNumber = edtPhone.getText().toString().trim();
            if (!TextUtils.isEmpty(phoneNumber)) {
                if (!StringUtils.isPhone(phoneNumber)) {
                    UIUtils.showToast(UIUtils.getString(R.string.error_tip_phone_format));
                }
            } else {
                UIUtils.showToast(UIUtils.getString(R.string.error_tip_phone_null));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNumber = edtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber) ||
                    !StringUtils.isPhone(phoneNumber) ||
                    TextUtils.isEmpty(edtCode.getText().toString().trim())) {
                btnRegister.setEnabled(false);
            } else {
                btnRegister.setEnabled(true);
            }
        }
    }

    /**
     * Watches the phone field. It copies the trimmed text into mPhone, which every request reads,
     * and applies the same enable rule, so the button follows whichever field changed last.
     */
    private class EditPhoneChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNumber = edtPhone.getText().toString().trim();
            mPhone = phoneNumber;
            if (TextUtils.isEmpty(phoneNumber) ||
                    !StringUtils.isPhone(phoneNumber) ||
                    TextUtils.isEmpty(edtCode.getText().toString().trim())) {
                btnRegister.setEnabled(false);
            } else {
                btnRegister.setEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so the Handler does not touch views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish);
    }
}
