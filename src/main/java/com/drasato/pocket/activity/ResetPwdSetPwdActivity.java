/*
 * Lets a user who has already verified a reset code choose a new password, then signs them in with
 * it. initViews reads the phone number and code from the intent, and a text watcher enables the
 * submit button only once the trimmed password has six or more characters. On submit, onClick
 * checks the untrimmed length again before register sends the reset request. When the reset
 * succeeds, U2Login runs next and closes the loading dialog that register's onStart opened. Both
 * requests post to the same endpoint, told apart by the method form field and checked by an MD5
 * sign.
 */
package com.drasato.pocket.activity;

import android.os.Bundle;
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
 * Header back button closes the screen; the complete button submits the new password.
 */
public class ResetPwdSetPwdActivity extends BaseWhiteActivity implements View.OnClickListener {
    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeftBtn;
    @ViewInject(R.id.headbar_title)
    TextView headbarTitle;
    @ViewInject(R.id.edt_password)
    EditTextWithDel edtPassword;
    @ViewInject(R.id.btn_register_commplete)
    TextView btnRegisterCommplete;
    /**
     * Read once from the intent in initViews and used as the account name by both register and
     * U2Login.
     */
    private String phone;
    /**
     * Reset code from the previous screen; it is sent again here with the new password.
     */
    private String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_reset_pwd_set_pwd);
        // Must run after setContentView so the @ViewInject fields find their views; initViews
        // dereferences them right away.
        ViewUtils.inject(this);
        initViews();
    }

    private void initViews() {
        headbarTitle.setText(UIUtils.getString(R.string.reset_pwd));
        phone = getIntent().getStringExtra("phone");
        code =  getIntent().getStringExtra("code");
        headBarLeftBtn.setOnClickListener(this);
        btnRegisterCommplete.setOnClickListener(this);
        edtPassword.addTextChangedListener(new EditPasswordChangedListener());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The length check runs again here because the watcher trims the text, while
        // assertPassword measures the raw text.
        if(v.getId() == R.id.btn_register_commplete){
            if(assertPassword()){
                register();
            }
        }else if(v.getId() == R.id.headbar_left_btn_container){
            finish();
        }
    }

    /**
     * Accepts six or more raw characters, spaces included. For example, "abc12" (5) shows the hint
     * toast and returns false, and "abc123" passes.
     */
    private boolean assertPassword() {
        String password = edtPassword.getText().toString();
        if(password.length() <6){
            UIUtils.showToast(UIUtils.getString(R.string.hint_edt_password));
            return false;
        }
        return true;
    }

    private class EditPasswordChangedListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming first means "  abc12 " (8 raw, 5 trimmed) leaves the button disabled,
            // although assertPassword alone would accept it.
            String password =  edtPassword.getText().toString().trim();
            if(TextUtils.isEmpty(password) || password.length()<6){
                btnRegisterCommplete.setEnabled(false);
            }else{
                btnRegisterCommplete.setEnabled(true);
            }
        }
    }
    /**
     * Sends the reset request. The sign is the MD5 of method+appId+guid+user+code+newPwd+app key,
     * lower-cased as a whole. The password is therefore signed in lower case but sent exactly as
     * typed.
     */
    private void register() {
        String appId =UrlConstants.U2APPID;
        String method = "ResetPwdStep3SetNewPwd";
        String user = phone;
        String newPwd = edtPassword.getText().toString();
        String code = this.code;
        // A fresh UUID for each call is both sent and signed, so no two requests carry the same
        // sign.
        String guid = UUID.randomUUID().toString();

        // The signed order differs from the order the form parts are added below, so reordering
        // the form parts leaves the sign unchanged, but reordering this concatenation changes it.
        String stringA = method+appId+guid+user+code+newPwd+ UrlConstants.U2APPKEY;
        stringA = stringA.toLowerCase();
        String sign = Md5Utils.MD5(stringA);
        final RequestParams params = new RequestParams();
        params.addFormDataPart("method",method);
        params.addFormDataPart("appid",appId);
        params.addFormDataPart("user",user);
        params.addFormDataPart("newPwd",newPwd);
        params.addFormDataPart("code",code);
        params.addFormDataPart("guid",guid);
        params.addFormDataPart("sign",sign);
        BaseHttpRequestCallback<RegisterCodeDto> baseHttpRequestCallback = new BaseHttpRequestCallback<RegisterCodeDto>(){
            @Override
            public void onStart() {
                super.onStart();
                // This dialog stays open on status "1" while U2Login runs, and U2Login closes it.
                // Every other outcome closes it here.
                LodDialogClass.showLodDialog(ResetPwdSetPwdActivity.this);
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                Log.e("ResetPwdStep3SetNewPwd",response);
            }

            @Override
            protected void onSuccess(RegisterCodeDto resp) {
                super.onSuccess(resp);
                if (resp != null) {
                    // Status "1" means the reset succeeded. The server message is shown in both
                    // branches, but only success logs in, using the phone and the field's current
                    // text.
                    if ("1".equals(resp.Status)) {
                        UIUtils.showToast(resp.Message);
                        U2Login(phone,edtPassword.getText().toString());
                    } else {
                        UIUtils.showToast(resp.Message);
                        LodDialogClass.closeLodDialog();
                    }
                } else {
                    UIUtils.showToast("重置密码失败!");
                    LodDialogClass.closeLodDialog();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                UIUtils.showToast("重置密码失败");
                LodDialogClass.closeLodDialog();
            }
        };
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN,params,baseHttpRequestCallback);
    }
    /**
     * Signs in with the new credentials. User and password go into the form AES-encoded under
     * U2AESKEY, while the sign is the MD5 of the lower-cased method+appId+guid+plain user+plain
     * password+app key.
     */
    private void U2Login(final String user, String password) {
        String appId =UrlConstants.U2APPID;
        String method = "CheckLoginV3App";
        String guid = UUID.randomUUID().toString();
        String u2AesKey = UrlConstants.U2AESKEY;
        String encodeUser =  AESX3.Encode(user, u2AesKey);
        String encodePwd =  AESX3.Encode(password, u2AesKey);

        String stringA = method+appId+guid+user+password+ UrlConstants.U2APPKEY;
        stringA = stringA.toLowerCase();
        String sign = Md5Utils.MD5(stringA);
        RequestParams params = new RequestParams();
        params.addFormDataPart("method",method);
        params.addFormDataPart("appid",appId);
        params.addFormDataPart("encodeUser",encodeUser);
        params.addFormDataPart("encodePwd",encodePwd);
        params.addFormDataPart("guid",guid);
        // Sent as the fixed value "1" on every login call.
        params.addFormDataPart("accessTokenOption","1");
        params.addFormDataPart("sign",sign);
        BaseHttpRequestCallback<RegisterCodeDto> baseHttpRequestCallback = new BaseHttpRequestCallback<RegisterCodeDto>(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                // Closes the loading dialog that register's onStart opened, whatever the body
                // contains. onFailure closes it as well.
                LodDialogClass.closeLodDialog();
            }

            @Override
            protected void onSuccess(RegisterCodeDto resp) {
                super.onSuccess(resp);
                if (resp != null) {
                    if ("1".equals(resp.Status)) {//登录成功
                        // Caches the phone under KEY_USER and login type "1" before passing
                        // resp.Data to UserLoginManager. The phone field and the user argument
                        // hold the same value here.
                        ACache.get(ResetPwdSetPwdActivity.this).put("KEY_USER",phone);
                        ACache.get(ResetPwdSetPwdActivity.this).put("KEY_LOGINTYPE","1");
                        UserLoginManager.getInstance().loginSuccess(resp.Data);
                    } else {
                        UIUtils.showToast(resp.Message);
                    }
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
        };
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN,params,baseHttpRequestCallback);
    }
}
