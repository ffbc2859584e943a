/*
 * Runs the first two steps of a password reset. It checks that the phone number has an account,
 * has a code sent to it, and verifies that code before opening the set-password screen with the
 * phone and code. A tap on the get-code view runs assertGetRegCode, then checkPhoneIsExist, then
 * getRegisterCode, then setGetCodeState, which starts a 60-second Handler countdown. The shared
 * flag canClickAble ignores further get-code taps until the countdown ends or a step fails. The
 * phone watcher copies the trimmed phone into mPhone, which every request reads, and submitting
 * calls checkRegisterCode.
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

import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Response;

public class RestPswGetCodeActivity extends BaseWhiteActivity implements View.OnClickListener{
    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.headbar_title)
    TextView headbarTitle;
    @ViewInject(R.id.headbar_right_btn_container)
    FrameLayout headBarRight;
    @ViewInject(R.id.edt_phone)
    EditTextWithDel edtPhone;
    @ViewInject(R.id.get_reg_code)
    TextView getRegCode;
    @ViewInject(R.id.edt_code)
    EditTextWithDel edtCode;
    @ViewInject(R.id.btn_register)
    TextView btnRegister;
    /**
     * Updated only by EditPhoneChangedListener, so it stays null until the phone field is edited;
     * TextUtils.isEmpty treats that as empty.
     */
    private String mPhone;
    /**
     * Gate for get-code taps. It is cleared by a passing phone check, by the existence request
     * starting, and on every countdown tick. It is set again on failure paths, on existence
     * answers other than "2", and when the countdown ends.
     */
    private boolean canClickAble = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_rest_psw_get_code);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        headbarTitle.setText(UIUtils.getString(R.string.reset_pwd));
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
        // Taps while the gate is closed are ignored silently, with no toast.
        if (v.getId() == R.id.get_reg_code) {
            if (canClickAble)
                getRegCode();
        } else if (v.getId() == R.id.btn_register) {
            // The submit path only verifies the code; the new password is chosen on the next
            // screen.
            register();
        } else if (v.getId() == R.id.headbar_left_btn_container) {
            finish();
        }
    }

    /**
     * Rejects an empty phone, then a malformed one, each with its own toast. On success it closes
     * the gate at once, so a second tap before the request starts does nothing.
     */
    private boolean assertGetRegCode() {
        if (TextUtils.isEmpty(mPhone)) {
            UIUtils.showToast(UIUtils.getString(R.string.error_tip_phone_null));
            return false;
        } else if (!StringUtils.isPhone(mPhone)) {
            UIUtils.showToast(UIUtils.getString(R.string.error_tip_phone_format));
            return false;
        } else {
            canClickAble = false;
            return true;
        }
    }

    /**
     * Seconds left in the countdown; the handler resets it to 60 when the countdown finishes.
     */
    private int countDownSecond = 60;
    public static final int MSG_ID_DEFAULT = 0;
    /**
     * Starts the countdown by dropping any pending tick, scheduling the first one a second later,
     * and disabling the view.
     */
    public void setGetCodeState() {
        mHandler.removeMessages(MSG_ID_DEFAULT);
        mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
        getRegCode.setEnabled(false);
        canClickAble = false;
    }
    // Counts down once per second until the code can be requested again
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Pending ticks are also removed in onDestroy; this guard skips a tick that arrives
            // when the view field is null.
            if (getRegCode != null) {
                // The text shows the current value before it is decremented. The first tick shows
                // 60 and leaves 59, and later ticks continue down to 0.
                String codeContent = String.format(
                        UIUtils.getString(R.string.verificationcode_post_reset), countDownSecond--);
                getRegCode.setText(codeContent);
                // The tick that shows 0 leaves -1 and lands in the else branch, which replaces the
                // text at once. The displayed values therefore run 60 to 1 before the resend text,
                // over 61 ticks one second apart.
                if (countDownSecond >= 0) {
                    canClickAble = false;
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

    /**
     * Asks the server whether mPhone has an account (method CheckUserV2, fixed sign, no guid). The
     * body is read as a plain String, and only "2" continues to the send-code step.
     */
    private void checkPhoneIsExist() {
        RequestParams params = new RequestParams();
        params.addFormDataPart("method","CheckUserV2");
        params.addFormDataPart("appid", UrlConstants.U2APPID);
        params.addFormDataPart("sign","v");
        params.addFormDataPart("user",mPhone);
        Log.e("checkPhoneIsExist ",UrlConstants.U2_REGISTER_LOGIN+"?"+params);
        BaseHttpRequestCallback<String> baseHttpRequestCallback = new BaseHttpRequestCallback<String>(){
            @Override
            public void onStart() {
                super.onStart();
                // The gate is closed again here in case the request starts after it was reopened.
                canClickAble = false;
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(String resp) {
                super.onSuccess(resp);
                if (resp != null) {
                    // Answer "1" ends the flow with a toast and reopens the gate.
                    if ("1".equals(resp)) {
                        canClickAble = true;
                        UIUtils.showToast("该账号未被注册！");
                    } else if("2".equals(resp)){
                       // The gate stays closed here; getRegisterCode reopens it through either the
                       // countdown or getRegisterFailure.
                       getRegisterCode();
                    }else{
                        canClickAble = true;
                        UIUtils.showToast("验证账号失败！");
                    }
                } else {
                    canClickAble = true;
                    UIUtils.showToast("验证账号失败！");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                UIUtils.showToast("验证账号失败！");
                canClickAble = true;
            }
        };
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN,params,baseHttpRequestCallback);
    }

    /**
     * Watches the code field. The submit button needs both a valid phone and a non-empty code, so
     * each field gets its own watcher.
     */
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before every code edit, so each keystroke with an empty or malformed phone
            // shows a toast.
            String phone = edtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                UIUtils.showToast(UIUtils.getString(R.string.error_tip_phone_null));
            } else if (!StringUtils.isPhone(phone)) {
                UIUtils.showToast(UIUtils.getString(R.string.error_tip_phone_format));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String phone =  edtPhone.getText().toString().trim();
            String code =  edtCode.getText().toString().trim();
            // Same rule as the phone watcher: a trimmed phone that passes isPhone and a non-empty
            // trimmed code.
            if (TextUtils.isEmpty(phone) || !StringUtils.isPhone(phone) || TextUtils.isEmpty(code)) {
                btnRegister.setEnabled(false);
            }else{
                btnRegister.setEnabled(true);
            }
        }
    }

    private class EditPhoneChangedListener implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String phone =  edtPhone.getText().toString().trim();
            // Every later request reads the phone from here instead of from the field.
            mPhone = phone;
            String code =  edtCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || !StringUtils.isPhone(phone) || TextUtils.isEmpty(code)) {
                btnRegister.setEnabled(false);
            }else{
                btnRegister.setEnabled(true);
            }
        }
    }

    /**
     * Asks the server to send a reset code to mPhone. The sign is the MD5 of the lower-cased
     * method+appId+guid+user+app key. Status "1" starts the countdown, and any other status, a
     * null body or a network failure goes to getRegisterFailure.
     */
    private void getRegisterCode() {

        String appId =UrlConstants.U2APPID;
        String method = "ResetPwdStep1SendCode";
        String guid = UUID.randomUUID().toString();
        String user = mPhone;
        String stringA = method+appId+guid+user+ UrlConstants.U2APPKEY;
        stringA = stringA.toLowerCase();
        String sign = Md5Utils.MD5(stringA);
        final RequestParams params = new RequestParams();
        params.addFormDataPart("method",method);
        params.addFormDataPart("appid",appId);
        params.addFormDataPart("guid",guid);
        params.addFormDataPart("user",user);
        params.addFormDataPart("sign",sign);
        Log.e("ResetPwdStep1SendCode",UrlConstants.U2_REGISTER_LOGIN+"?"+params);
        BaseHttpRequestCallback<RegisterCodeDto> baseHttpRequestCallback = new BaseHttpRequestCallback<RegisterCodeDto>(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(RegisterCodeDto resp) {
                super.onSuccess(resp);
                if (resp != null) {
                    if ("1".equals(resp.Status)) {
                        // Re-enables the phone field before the countdown starts.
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
        };
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN,params,baseHttpRequestCallback);
    }

    /**
     * Verifies the typed code for mPhone; its sign also covers the trimmed code. A failure only
     * shows a toast and changes no state, so the user can edit the code and submit again.
     */
    private void checkRegisterCode() {
        String appId =UrlConstants.U2APPID;
        String method = "ResetPwdStep2VerifyCode";
        String guid = UUID.randomUUID().toString();
        String user = mPhone;
        String code = edtCode.getText().toString().trim();
        String stringA = method+appId+guid+user+code+ UrlConstants.U2APPKEY;
        stringA = stringA.toLowerCase();
        String sign = Md5Utils.MD5(stringA);
        final RequestParams params = new RequestParams();
        params.addFormDataPart("method",method);
        params.addFormDataPart("appid",appId);
        params.addFormDataPart("guid",guid);
        params.addFormDataPart("user",user);
        params.addFormDataPart("code",code);
        params.addFormDataPart("sign",sign);
        Log.e("ResetPwdStep2VerifyCode",UrlConstants.U2_REGISTER_LOGIN+"?"+params);
        BaseHttpRequestCallback<RegisterCodeDto> baseHttpRequestCallback = new BaseHttpRequestCallback<RegisterCodeDto>(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(RegisterCodeDto resp) {
                super.onSuccess(resp);
                if (resp != null) {
                    if ("1".equals(resp.Status)) {
                       // Opens the set-password screen with the phone and a fresh read of the
                       // trimmed code field, which that screen sends again with the new password.
                       IntentTool.startActivityResetPwdSetPwd(RestPswGetCodeActivity.this,mPhone,edtCode.getText().toString().trim());
                        overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                    } else {
                        UIUtils.showToast(resp.Message);

                    }
                } else {
                    UIUtils.showToast("验证码错误");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                UIUtils.showToast("验证码错误");
            }
        };
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN,params,baseHttpRequestCallback);
    }
    /**
     * Shared by every send-code failure. It reopens the gate so another request can be made and
     * leaves the countdown untouched.
     */
    private void getRegisterFailure() {
        edtPhone.setEnabled(true);
        canClickAble = true;

        UIUtils.showToast("获取验证码失败！");
    }

    /**
     * Runs the existence check only after the local phone validation passes; the send-code request
     * follows only from that check's success.
     */
    private void getRegCode() {
        if (assertGetRegCode()) {
            checkPhoneIsExist();
        }

    }

    private void register() {
        checkRegisterCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all messages stops countdown ticks from running after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, including the header back button, uses this exit animation.
        overridePendingTransition(0, R.anim.activity_finish);
    }
}
