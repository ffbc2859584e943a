/*
 * Re-login screen where a returning user re-enters only the password for the stored account. The
 * account must be a phone number or an email address. The account and password are each encoded
 * with AESX3 under the app's AES key and posted with a signature. That signature is an MD5 hash of
 * the method, app id, a fresh GUID, the plain account and password, and the app key, all
 * lowercased. A "1" status hands Data to UserLoginManager and caches the account with login type
 * "1".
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
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.ImageLoaderManger;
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

public class LoginAgainPassportActivity extends BaseLoginAgainActivity implements
        View.OnClickListener {

    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.headbar_right_btn_container)
    FrameLayout headBarRight;
    @ViewInject(R.id.headbar_right_btn)
    TextView headbarRightBtn;
    @ViewInject(R.id.iv_user_photo) // 头像
            CircleImageView ivUserPhoto;
    @ViewInject(R.id.tv_nickname) // 昵称
            TextView tvNickName;
    @ViewInject(R.id.tv_account) // 帐号
            TextView tvAccountInfo;
    @ViewInject(R.id.edt_password)
    EditTextWithDel edtPassword;
    @ViewInject(R.id.btn_login) // 登录
            TextView btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with AppLoginManager's activity list before the layout is built.
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login_again_passport);
        // Must follow setContentView so the ViewInject fields are bound before initView uses them.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        tvNickName.setText(nickName);
        ImageLoader.getInstance().displayImage(headUrl, ivUserPhoto, ImageLoaderManger
                .getInstance().getImageLoaderOptionsNoCache(R.mipmap.photo_default));
        headbarRightBtn.setText(UIUtils.getString(R.string.login_again_change));
        headBarLeft.setOnClickListener(this);
        headBarRight.setOnClickListener(this);
        // Shows the masked stored account inside the tip text in the highlight colour.
        StringUtils.setSpecialText(tvAccountInfo, R.string.login_again_tip_login,
                StringUtils.getSecretPhone(user), this.getResources().getColor(R.color.color_222222));
        btnLogin.setOnClickListener(this);
        edtPassword.addTextChangedListener(new EditChangedListener());
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_login:
                // Reads the trimmed password at tap time, so leading or trailing spaces are never
                // sent.
                PassportLogin(user, edtPassword.getText().toString().trim());
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.headbar_right_btn_container:
                finish();
                IntentTool.startActivityLoginPassport(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            default:
                break;
        }
    }

    private void PassportLogin(String user, String pwd) {
        // Any other account form shows a toast and sends no request.
        if (StringUtils.isPhone(user) || StringUtils.isValidEmail(user)) {
            U2Login(user, pwd);
        }else {
            UIUtils.showToast(UIUtils.getString(R.string.tip_login_passport_valid_phone_email));
        }
    }
    private void U2Login(String user, String pwd) {
        String u2appid = UrlConstants.U2APPID;
        String u2AesKey = UrlConstants.U2AESKEY;
        String u2Encode = AESX3.Encode(user, u2AesKey);
        String u2PwdEncode = AESX3.Encode(pwd, u2AesKey);
        String u2Ukey = UrlConstants.U2APPKEY;
        String method = "CheckLoginV3App";
        String guid = UUID.randomUUID().toString();
        // The signature uses the plain account and password, not the encoded values, and
        // lowercasing also applies to the password inside the hashed string.
        String str = method + u2appid + guid + user + pwd + u2Ukey;
        str = str.toLowerCase();
        String sign = Md5Utils.MD5(str);
        // 用okhttpfinal方式
        RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", u2appid);
        params.addFormDataPart("encodeUser", u2Encode);
        params.addFormDataPart("encodePwd", u2PwdEncode);
        params.addFormDataPart("guid", guid);
        // Sent as "1" on every request from this screen.
        params.addFormDataPart("accessTokenOption", "1");
        params.addFormDataPart("sign", sign);
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {

            @Override
            public void onStart() {
                super.onStart();
                // Shows the loading dialog as the request starts; onResponse and onFailure both
                // close it.
                LodDialogClass.showLodDialog(LoginAgainPassportActivity.this);
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                LodDialogClass.closeLodDialog();
            }

            @Override
            protected void onSuccess(final RegisterCodeDto resp) {
                super.onSuccess(resp);
                if (null != resp) {
                    // Any status other than "1" shows the server's Message, and a null body shows
                    // the generic failure toast.
                    if ("1".equals(resp.Status)) {
                        UserLoginManager.getInstance().loginSuccess(resp.Data);
                        ACache.get(LoginAgainPassportActivity.this).put("KEY_USER", user);
                        // Login type "1" marks a password login; the SMS screen stores "2".
                        ACache.get(LoginAgainPassportActivity.this).put("KEY_LOGINTYPE", "1");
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
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every finish, including the back button and account-switch
        // paths.
        overridePendingTransition(0, R.anim.activity_finish);
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String pwd = edtPassword.getText().toString().trim();
            // The button is enabled only when both the stored account and the trimmed password are
            // non-empty.
            if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
                btnLogin.setEnabled(false);
            } else {
                btnLogin.setEnabled(true);
            }
        }
    }
}
