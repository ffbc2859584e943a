/*
 * Finds a student record by phone number and name, then moves on to SMS verification. The login
 * button starts a chain: getUserIdByPhone posts a signed GetU2UserIdByMobileV5 request, and on
 * success it passes the returned string to getStudentCode, which posts the name, the phone and
 * that id. When the reply lists students, a login SMS is sent to the phone. A "1" status then
 * opens the SMS code screen with the student codes, phone, name and isUseridBindingMe, and
 * finishes this screen. The text watchers keep the button disabled until both fields are filled
 * and the phone passes StringUtils.isPhone.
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

import com.gensee.view.EditTextWithDel;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.drasato.pocket.R;
import com.drasato.pocket.model.GetStudentCodeByPhoneModel;
import com.drasato.pocket.model.StudentCode;
import com.drasato.pocket.utils.AppLoginManager;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.Md5Utils;
import com.drasato.pocket.utils.SmsUtil;
import com.drasato.pocket.utils.StringUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LodDialogClass;

import java.util.ArrayList;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * 短信查询登陆
 */
public class LoginEnrolmentPhoneActivity extends BaseWhiteActivity implements View.OnClickListener {
    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.headbar_right_btn_container)
    FrameLayout headBarRight;
    @ViewInject(R.id.headbar_right_btn)
    TextView headbarRightBtn;
    @ViewInject(R.id.btn_login)
    TextView btnLogin;
    @ViewInject(R.id.tv_sms_code)
    TextView tvSmsCode;
    @ViewInject(R.id.tv_passport_login)
    TextView tvPassportLogin;
    @ViewInject(R.id.edt_phone)
    EditTextWithDel edtPhone;
    @ViewInject(R.id.edt_name)
    EditTextWithDel edtName;
    /**
     * isUseridBindingMe and students hold values from the second reply so the SMS callback can
     * forward them.
     */
    int isUseridBindingMe;
    ArrayList<StudentCode> students;
    /**
     * mobile and userName are read from the fields when the first request is built and reused when
     * its reply arrives, so edits made while it is pending are not picked up.
     */
    private String mobile;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login_enrolment_phone);
        // ViewUtils.inject follows setContentView so the @ViewInject fields resolve before
        // initView uses them.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // The right header button is labelled register here and opens registration.
        headbarRightBtn.setText(UIUtils.getString(R.string.register));
        headBarLeft.setOnClickListener(this);
        headBarRight.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvSmsCode.setOnClickListener(this);
        tvPassportLogin.setOnClickListener(this);
        edtPhone.addTextChangedListener(new EditChangedListener());
        edtName.addTextChangedListener(new EditChangedListener());
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_login:
                PhoneLogin();
                break;
            case R.id.tv_sms_code:
                finish();
                // Switching to SMS-code or passport login closes this screen first, then opens the
                // other screen with the open/not-move transition.
                IntentTool.startActivityLoginSmsCode(this);
                overridePendingTransition(
                        R.anim.activity_open,
                        R.anim.activity_not_move);
                break;
            case R.id.tv_passport_login:
                finish();
                IntentTool.startActivityLoginPassport(this);
                overridePendingTransition(
                        R.anim.activity_open,
                        R.anim.activity_not_move);
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.headbar_right_btn_container:
                finish();
                IntentTool.startActivityRegister(this);
                overridePendingTransition(
                        R.anim.activity_open,
                        R.anim.activity_not_move);
                break;
            default:
                break;
        }
    }

    /**
     * 手机和姓名登陆
     */
    private void PhoneLogin() {
        getUserIdByPhone();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish);
    }

    /**
     * 通过手机号获取U2userid
     */

    private void getUserIdByPhone() {
        final String appid = UrlConstants.U2APPID;
        String method = "GetU2UserIdByMobileV5";
        // A fresh random guid is made for each request; it is both sent as a form field and mixed
        // into the sign.
        final String guid = UUID.randomUUID().toString();
        mobile = edtPhone.getText().toString().trim();
        userName = edtName.getText().toString().trim();
        // The sign is the MD5 of method + appid + guid + mobile + U2APPKEY, concatenated in this
        // order and then lowercased. Every value except U2APPKEY is also sent as a form field, so
        // the form carries all the signed inputs except the key.
        String str = method + appid + guid + mobile + UrlConstants.U2APPKEY;
        str = str.toLowerCase();
        String sign = Md5Utils.MD5(str);
        final RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", appid);
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("mobile", mobile);
        params.addFormDataPart("sign", sign);
        Log.e("getUserIdByPhone", UrlConstants.U2_REGISTER_LOGIN + "?" + params);
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN
                , params, new BaseHttpRequestCallback<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog stays open across both requests; it is closed on
                        // failure of either, or when the second request gets a response.
                        LodDialogClass.showLodDialog(LoginEnrolmentPhoneActivity.this);
                    }

                    @Override
                    public void onResponse(Response httpResponse, String response, Headers headers) {
                        super.onResponse(httpResponse, response, headers);
                    }

                    @Override
                    protected void onSuccess(String resp) {
                        super.onSuccess(resp);
                        // The raw response string goes on unparsed and becomes checkUserId in the
                        // second request.
                        getStudentCode(mobile, userName, resp);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // A failed first request ends the chain here, so the second request is
                        // never sent.
                        LodDialogClass.closeLodDialog();
                    }
                });
    }

    /**
     * 通过姓名和手机号获取学员编码
     */
    private void getStudentCode(final String mobile, final String userName, String u2UserId) {
        // mobile and userName here are the parameters; they shadow the fields of the same names
        // but hold the same values.
        String appid = UrlConstants.U2APPID;

        final RequestParams params = new RequestParams();
        params.addFormDataPart("studentName", userName);
        params.addFormDataPart("mobilePhone", mobile);
        params.addFormDataPart("checkUserId", u2UserId);
        params.addFormDataPart("appid", appid);
        Log.e("getUserIdByPhone", UrlConstants.GET_STUCODE_BY_PHONE_NAME + "?" + params);

        HttpRequest.post(UrlConstants.GET_STUCODE_BY_PHONE_NAME
                , params, new BaseHttpRequestCallback<GetStudentCodeByPhoneModel>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onResponse(Response httpResponse, String response, Headers headers) {
                        super.onResponse(httpResponse, response, headers);
                        // The loading dialog is closed here when a response arrives, and in
                        // onFailure otherwise.
                        LodDialogClass.closeLodDialog();
                    }

                    @Override
                    protected void onSuccess(GetStudentCodeByPhoneModel resp) {
                        super.onSuccess(resp);
                        // A null reply or a null list changes nothing and shows no message; an
                        // empty list shows find_nobody instead of sending an SMS.
                        if (resp != null && resp.students != null) {
                            students = resp.students;
                            if (resp.students.size() > 0) {
                                isUseridBindingMe = resp.isUseridBindingMe;
                                SmsUtil.sendLoginSms(LoginEnrolmentPhoneActivity.this, mobile, new SmsUtil.SendSmsCallBack() {
                                    @Override
                                    public void sendLoginSmsCallBack(String status) {
                                        // Any status other than "1" leaves the user on this screen
                                        // with the fields as typed.
                                        if (status.equals("1")) {
                                            ArrayList<String> codes = new ArrayList<>();
                                            for (int i = 0; i < students.size(); i++) {
                                                // A student entry that throws while its code is
                                                // read, such as a null element, is skipped, and the
                                                // rest are still collected. For example, three
                                                // entries with a null second entry give two codes.
                                                try {
                                                    codes.add(students.get(i).studentCode);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            IntentTool.startActivityLoginEnrolmentPhoneSmsCode(
                                                    LoginEnrolmentPhoneActivity.this,
                                                    codes,
                                                    mobile, userName, isUseridBindingMe);
                                            overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                                            // This screen is closed only after the SMS code screen
                                            // has been started.
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                UIUtils.showToast(R.string.find_nobody);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        LodDialogClass.closeLodDialog();
                    }
                });
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Both fields are read on every change, so one listener class serves edtPhone and
            // edtName. The button is enabled only when the trimmed phone is non-empty and passes
            // StringUtils.isPhone and the trimmed name is non-empty.
            String phone = edtPhone.getText().toString().trim();
            String name = edtName.getText().toString().trim();
            if (!TextUtils.isEmpty(phone) && StringUtils.isPhone(phone) && !TextUtils.isEmpty(name)) {//检测到两个内容都有，按钮就可以点击了
                btnLogin.setEnabled(true);
            } else {
                btnLogin.setEnabled(false);
            }
        }
    }
}
