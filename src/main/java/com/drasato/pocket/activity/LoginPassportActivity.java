/*
 * Signs a user in with a phone number or email plus a password. It also links to the other login
 * screens, registration, a forgot-password popup and third-party logins that the base class
 * handles. PassportLogin checks the trimmed account with StringUtils; U2Login then AES-encodes
 * both credentials, builds an MD5 signature over a random GUID and posts the form with
 * okhttpfinal. A loading dialog opens in onStart and closes in onResponse or onFailure. A Status
 * of "1" passes Data to UserLoginManager and caches the account and login type in ACache.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.gensee.utils.ACache;
import com.gensee.view.EditTextWithDel;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.dialog.LoginForgetPasswordPopupWindow;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.RegisterCodeDto;
import com.drasato.pocket.utils.AESX3;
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

public class LoginPassportActivity extends BaseThirdLoginActivity implements View.OnClickListener {

    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.headbar_right_btn_container)
    FrameLayout headBarRight;
    @ViewInject(R.id.edt_user)
    EditTextWithDel edtUser;
    @ViewInject(R.id.edt_password)
    EditTextWithDel edtPassword;
    @ViewInject(R.id.btn_login)
    TextView btnLogin;
    @ViewInject(R.id.tv_forget_password)
    TextView tvForgetPassword;
    @ViewInject(R.id.tv_enrolment_phone)
    TextView tvEnrolmentPhone;
    @ViewInject(R.id.tv_sms_code)
    TextView tvSmsCode;
    @ViewInject(R.id.headbar_right_btn)
    TextView headbarRightBtn;
    @ViewInject(R.id.llt_root)
    LinearLayout llt_root;
    @ViewInject(R.id.tv_weixin)
    TextView tvWeixin;
    @ViewInject(R.id.tv_qq)
    TextView tvQQ;
    @ViewInject(R.id.tv_weibo)
    TextView tvWeibo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login_passport);
        ViewUtils.inject(this);
        initView();
    }


    private void initView() {
        headbarRightBtn.setText(UIUtils.getString(R.string.register));
        headBarLeft.setOnClickListener(this);
        headBarRight.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvEnrolmentPhone.setOnClickListener(this);
        tvSmsCode.setOnClickListener(this);
        tvWeixin.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        tvWeibo.setOnClickListener(this);
        edtUser.addTextChangedListener(new EditChangedListener());
        edtPassword.addTextChangedListener(new EditChangedListener());
    }

    /**
     * Assigned in showPopupWindow and dismissed from the popup item cases in onClick.
     */
    private LoginForgetPasswordPopupWindow menuWindow;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_login:
                // Both values are trimmed, so leading or trailing spaces in the password never
                // reach U2Login.
                String u = edtUser.getText().toString().trim();
                String p = edtPassword.getText().toString().trim();
                PassportLogin(u, p);
                break;
            case R.id.tv_sms_code:
                finish();
                IntentTool.startActivityLoginSmsCode(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            case R.id.tv_forget_password:
                // KeyBoardCancle runs before the popup is created.
                KeyBoardCancle();
                showPopupWindow();
                break;
            case R.id.tv_enrolment_phone:
                finish();
                IntentTool.startActivityLoginEnrolmentPhone(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;

            case R.id.tv_weixin:
                // The third-party logins are delegated to methods of BaseThirdLoginActivity.
                onClickLogin4WeiXin();
                break;
            case R.id.tv_qq:
                onClickLogin4QQ();
                break;
            case R.id.tv_weibo:
                onClickLogin4WeiBo();
                break;
            // This ID and the next come from the popup, which gets this activity as its click
            // listener in showPopupWindow. The code option also finishes this screen, while the
            // reset option leaves it open beneath.
            case R.id.item_popupwindows_code://忘记密码---免密登录
                IntentTool.startActivityLoginSmsCode(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                finish();
                menuWindow.dismiss();
                break;
            case R.id.item_popupwindows_reset://忘记密码---重置密码
                IntentTool.startActivityRestPswGetCode(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                menuWindow.dismiss();
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.headbar_right_btn_container:
                finish();
                IntentTool.startActivityRegister(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            default:
                break;
        }
    }

    private void PassportLogin(String u, String p) {
        // Phone numbers and emails go to the same U2Login call; anything else only shows a toast
        // and sends nothing.
        if (StringUtils.isPhone(u)) {
            U2Login(u, p);
        } else if (StringUtils.isValidEmail(u)) {
            U2Login(u, p);
        } else {
            UIUtils.showToast(UIUtils.getString(R.string.tip_login_passport_valid_phone_email));
        }
    }

    private void U2Login(final String user, String pwd) {
        String appId = UrlConstants.U2APPID;
        String u2key = UrlConstants.U2AESKEY;
        // Both credentials are encoded with AESX3 under U2AESKEY, but the signature below is built
        // from the raw values.
        String encodeUser = AESX3.Encode(user,u2key);
        String encodePwd = AESX3.Encode(pwd,u2key);
        String method = "CheckLoginV3App";
        // A fresh random GUID is used per request, so sign differs each time even for identical
        // credentials.
        String guid = UUID.randomUUID().toString();
        // The order is method, appId, guid, user, pwd, app key, and the whole string is lowercased
        // before MD5. A mixed-case password is therefore folded in the signature, though encodePwd
        // keeps its case.
        String signtxt = (method + appId + guid + user + pwd + UrlConstants.U2APPKEY).toLowerCase();
        String sign = Md5Utils.MD5(signtxt);

        RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", appId);
        params.addFormDataPart("encodeUser", encodeUser);
        params.addFormDataPart("encodePwd", encodePwd);
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("accessTokenOption", "1");
        params.addFormDataPart("sign", sign);
        // Logs the login URL at error level under the tag "signText".
        Log.e("signText", UrlConstants.U2_REGISTER_LOGIN);
        // 执行Post请求
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {

            @Override
            public void onStart() {
                super.onStart();
                LodDialogClass.showLodDialog(LoginPassportActivity.this);
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                LodDialogClass.closeLodDialog();
            }

            @Override
            protected void onSuccess(RegisterCodeDto resp) {
                super.onSuccess(resp);
                // A null body shows the generic failure toast.
                if (resp != null) {
                    if ("1".equals(resp.Status)) {
                        // Data goes to UserLoginManager, and the typed account is cached with
                        // login type "1".
                        UserLoginManager.getInstance().loginSuccess(resp.Data);
                        ACache.get(LoginPassportActivity.this).put("KEY_USER", user);
                        ACache.get(LoginPassportActivity.this).put("KEY_LOGINTYPE", "1");
                    } else {
                        UIUtils.showToast(resp.Message);
                    }
                } else {
                    UIUtils.showToast("登录失败！");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Closes the dialog opened in onStart and shows the fixed failure text instead of
                // msg.
                super.onFailure(errorCode, msg);
                LodDialogClass.closeLodDialog();
                UIUtils.showToast("登录失败！");
            }
        });
    }


    /**
     * One instance is attached to each field, but both check both fields, so either edit
     * re-evaluates the pair.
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
            String code = edtUser.getText().toString().trim();
            String password = edtPassword.getText().toString().trim();
            // Login is enabled only while both trimmed fields are non-empty.
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)) {
                btnLogin.setEnabled(true);
            } else {
                btnLogin.setEnabled(false);
            }
        }
    }


    // 显示弹出框
    protected void showPopupWindow() {
        // Each tap builds a new popup anchored on llt_root and replaces the previous reference.
        menuWindow = new LoginForgetPasswordPopupWindow(this, llt_root, this);
    }

    /**
     * Applies the activity_finish exit animation on every finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish);
    }
}
