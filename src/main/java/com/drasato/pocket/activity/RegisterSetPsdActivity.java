/*
 * Completes sign-up: it takes the phone and SMS code passed in by the previous screen and requires
 * a password of at least six characters. It then sends a signed RegisterV2 request and, if that
 * succeeds, logs straight in with the same phone and password. The login request AES-encodes user
 * and password with AESX3 but signs their plain values. One loading dialog spans both requests:
 * register's onStart opens it, register failures close it, and otherwise the login response closes
 * it. A successful login caches the phone and login type with ACache and passes the returned data
 * to UserLoginManager.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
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
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.RegisterCodeDto;
import com.drasato.pocket.utils.AESX3;
import com.drasato.pocket.utils.AppLoginManager;
import com.drasato.pocket.utils.Md5Utils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LodDialogClass;

import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * 注册界面 设置密码页面
 */
public class RegisterSetPsdActivity extends BaseWhiteActivity implements View.OnClickListener {
    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeftBtn;
    @ViewInject(R.id.edt_password)
    EditTextWithDel edtPassword;
    @ViewInject(R.id.btn_register_commplete)
    TextView btnRegisterCommplete;

    /**
     * Filled from the "phone" and "code" Intent extras; null if the launcher omitted them. They
     * are sent as user and smsCode.
     */
    private String phone;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_register_set_psd);
        ViewUtils.inject(this);
        initViews();
    }

    private void initViews() {
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        headBarLeftBtn.setOnClickListener(this);
        btnRegisterCommplete.setOnClickListener(this);
        edtPassword.addTextChangedListener(new EditPasswordChangedListener());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_register_commplete) {
            if (assertPassword()) {
                register();
            }
        } else if (v.getId() == R.id.headbar_left_btn_container) {
            finish();
        }
    }

    /**
     * Checks the untrimmed length: fewer than six characters shows the hint toast and blocks the
     * request.
     */
    private boolean assertPassword() {
        String psd = edtPassword.getText().toString();
        if (psd.length() < 6) {
            UIUtils.showToast(UIUtils.getString(R.string.hint_edt_password));
            return false;
        }
        return true;
    }

    private void register() {
        String appId = UrlConstants.U2APPID;
        String method = "RegisterV2";
        String user = phone;
        // An empty nickname adds nothing to the signed text but is still sent as a form field.
        String nickName = "";
        String pwd = edtPassword.getText().toString();
        String smsCode = code;
        String guid = UUID.randomUUID().toString();
        // The signed text is method, appid, guid, user, nickname, password and app key, lowercased
        // and MD5-hashed. smsCode is sent in the form but is not part of this text.
        String text = method + appId + guid + user + nickName + pwd + UrlConstants.U2APPKEY;
        String signText = text.toLowerCase();
        String sign = Md5Utils.MD5(signText);

        RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", appId);
        params.addFormDataPart("user", user);
        params.addFormDataPart("nickName", nickName);
        params.addFormDataPart("pwd", pwd);
        params.addFormDataPart("smsCode", smsCode);
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("sign", sign);

        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {

            @Override
            public void onStart() {
                super.onStart();
                // Opened here and deliberately left open on success, so it covers the follow-up
                // login as well.
                LodDialogClass.showLodDialog(RegisterSetPsdActivity.this);
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(RegisterCodeDto res) {
                super.onSuccess(res);
                if (res != null) {
                    // Status "1" shows the server message and starts the login with the raw
                    // password from the field. Every other outcome closes the dialog and ends
                    // here.
                    if ("1".equals(res.Status)) {
                        UIUtils.showToast(res.Message);
                        U2Login(phone, edtPassword.getText().toString());
                    } else {
                        LodDialogClass.closeLodDialog();
                        UIUtils.showToast(res.Message);
                    }
                } else {
                    LodDialogClass.closeLodDialog();
                    UIUtils.showToast("注册失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                UIUtils.showToast("注册失败");
                LodDialogClass.closeLodDialog();
            }
        });
    }

    /**
     * 登录接口
     */
    private void U2Login(String user, String pwd) {
        String appId = UrlConstants.U2APPID;
        // Only the encoded user and password go in the form, while the sign below is computed over
        // their plain values.
        String encodeUser = AESX3.Encode(user, UrlConstants.U2AESKEY);
        String encodePwd = AESX3.Encode(pwd, UrlConstants.U2AESKEY);
        String method = "CheckLoginV3App";
        String guid = UUID.randomUUID().toString();

        /*
            md5没编码 表单中的编码字段的MD5(方法名+应用ID+guid+user+pwd+密钥）
         */
        String text = method + appId + guid + user + pwd + UrlConstants.U2APPKEY;
        String signText = text.toLowerCase();
        String sign = Md5Utils.MD5(signText);

        RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", appId);
        params.addFormDataPart("encodeUser", encodeUser);
        params.addFormDataPart("encodePwd", encodePwd);
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("accessTokenOption", "1");
        params.addFormDataPart("sign", sign);

        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                // Closes the dialog that register's onStart opened; onFailure also closes it.
                LodDialogClass.closeLodDialog();
            }

            @Override
            protected void onSuccess(RegisterCodeDto res) {
                super.onSuccess(res);
                if (res != null) {
                    if ("1".equals(res.Status)) {
                        // Stores the phone under "KEY_USER" and a login type under "KEY_LOGINTYPE"
                        // before handing the response data to UserLoginManager.
                        ACache.get(RegisterSetPsdActivity.this).put("KEY_USER", phone); // KEY_USER 是手机账号为key
                        ACache.get(RegisterSetPsdActivity.this).put("KEY_LOGINTYPE", "1");
                        UserLoginManager.getInstance().loginSuccess(res.Data);
                    } else
                        UIUtils.showToast(res.Message);
                } else {
                    UIUtils.showToast("登录失败！");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                LodDialogClass.closeLodDialog();
                UIUtils.showToast("登录失败！");
            }
        });
    }

    /**
     * Enables the complete button only when the trimmed password has at least six characters; the
     * click check in assertPassword measures the untrimmed text.
     */
    private class EditPasswordChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = edtPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password) ||
                    password.length() < 6) {
                btnRegisterCommplete.setEnabled(false);
            } else {
                btnRegisterCommplete.setEnabled(true);
            }
        }
    }
}
