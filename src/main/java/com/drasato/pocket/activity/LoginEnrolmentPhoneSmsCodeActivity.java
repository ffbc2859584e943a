/*
 * Finishes an SMS-code login for a phone number reached through the enrolment-phone flow. The
 * phone, user name, student codes and a binding flag arrive as intent extras, and a 60-second
 * resend countdown starts as soon as the screen is built. Tapping login passes the typed code, the
 * phone and mHandler to SmsUtil.verifyLoginSms. The handler both drives the countdown and receives
 * the verification result as message 1. On success with the binding flag set, bindStudent posts
 * the student codes and then records the login through UserLoginManager and ACache; without the
 * flag, a dialog offers a phone call instead.
 */
package com.drasato.pocket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import com.drasato.pocket.service.GetStudentCodeService;
import com.drasato.pocket.utils.AppLoginManager;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.SmsUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LodDialogClass;

import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEnrolmentPhoneSmsCodeActivity extends BaseWhiteActivity implements View.OnClickListener {

    @ViewInject(R.id.headbar_left_btn_container)
    FrameLayout headBarLeft;
    @ViewInject(R.id.headbar_right_btn_container)
    FrameLayout headBarRight;
    @ViewInject(R.id.btn_login)
    TextView btnLogin;
    @ViewInject(R.id.edt_code)
    EditTextWithDel edtCode;
    @ViewInject(R.id.tv_sms_code)
    TextView tvSmsCode;
    @ViewInject(R.id.tv_passport_login)
    TextView tvPassportLogin;
    @ViewInject(R.id.tv_change)
    TextView tvChange;
    @ViewInject(R.id.tv_phone)
    TextView tvPhone;
    @ViewInject(R.id.get_reg_code)
    TextView getRegCode;
    @ViewInject(R.id.headbar_right_btn)
    TextView headbarRightBtn;

    /**
     * Message what value for the once-a-second countdown tick; results from the verification step
     * arrive as 1 and 100.
     */
    public static final int MSG_ID_DEFAULT = 0;
    private String mPhone;
    private String mUserName;
    /**
     * Extra guard for the resend button, kept in step with getRegCode's enabled state; false while
     * a countdown runs.
     */
    private boolean canClickAble = true;
    /**
     * Seconds left in the resend countdown; each handler tick shows and decrements it, and it is
     * put back to 60 once it drops below zero.
     */
    private int countDownSecond = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login_enrolment_phone_sms_code);
        // xUtils fills the @ViewInject fields from the layout just set, so this must follow
        // setContentView and come before initView, which dereferences them.
        ViewUtils.inject(this);
        initView();
    }


    private void initView() {
        headBarLeft.setOnClickListener(this);
        headBarRight.setOnClickListener(this);
        headbarRightBtn.setText(UIUtils.getString(R.string.register));
        tvChange.setOnClickListener(this);
        getRegCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvSmsCode.setOnClickListener(this);
        tvPassportLogin.setOnClickListener(this);
        edtCode.addTextChangedListener(new EditChangedListener());
        // A missing or empty "phone" extra becomes "", so mPhone is never null in the string work
        // below.
        mPhone = TextUtils.isEmpty(getIntent().getStringExtra("phone")) ? "" : getIntent().getStringExtra("phone");
        mUserName =  getIntent().getStringExtra("username");

        // Only a value of 1 sends a verified login through bindStudent; the default 0 leads to
        // showError instead.
        isUseridBindingMe = getIntent().getIntExtra("isUseridBindingMe", 0);
        // May be null when the extra is absent; bindStudent iterates it, so the caller must supply
        // it whenever the binding flag is 1.
        mCodeList = getIntent().getStringArrayListExtra("studentCodes");

        if ( !mPhone.trim().equals("")){
            // mPhone.length() - mPhone.substring(3).length() equals 3, so this keeps the first
            // three characters, inserts four asterisks and keeps everything from index 7:
            // "13812345678" becomes "138****5678". A non-blank phone needs at least seven
            // characters here.
            String secretPhone = mPhone.substring(0, mPhone.length() - mPhone.substring(3).length()) + "****" + mPhone.substring(7);
            tvPhone.setText(secretPhone);
        }

        // Starts the resend countdown on entry, so the get-code button stays disabled for roughly
        // the first minute.
        setGetCodeState();
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.get_reg_code:
                // Taps are ignored while a countdown runs, even if the view is somehow enabled.
                if (canClickAble) {
                    getRegCode();
                }
                break;
            case R.id.btn_login:
                login_btn_Click();
                break;
            case R.id.tv_sms_code:
                // Each navigation branch finishes this screen before opening the next one; the
                // overridePendingTransition call after startActivity sets the enter animation and
                // replaces the exit animation set by finish().
                finish();
                IntentTool.startActivityLoginSmsCode(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            case R.id.tv_passport_login:
                finish();
                IntentTool.startActivityLoginPassport(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;

            case R.id.tv_change:
                finish();
                IntentTool.startActivityLoginEnrolmentPhone(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.headbar_right_btn_container:
                finish();
                // The header's right button, labelled as register in initView, leaves for
                // registration.
                IntentTool.startActivityRegister(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            default:
                break;
        }
    }




    /**
     * Any pending tick is removed first, so two tick chains cannot overlap. The first tick fires
     * one second later, and the button stays disabled until the handler re-enables it.
     */
    public void setGetCodeState() {
        mHandler.removeMessages(MSG_ID_DEFAULT);
        mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
        getRegCode.setEnabled(false);
        canClickAble = false;
    }


    /**
     * Handles two kinds of message: the countdown tick (what 0) and results delivered through the
     * handler given to SmsUtil.verifyLoginSms (what 1 with a RegisterCodeDto in obj, and 100).
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ID_DEFAULT:
                    // Skips the tick if view injection left the button null.
                    if (getRegCode != null) {
                        // The current value is shown and then decremented. Starting from 60, the
                        // ticks show 60, 59 … 1, and the tick that shows 0 falls into the else
                        // branch.
                        String codeContent = String.format(UIUtils.getString(R.string.verificationcode_post_reset), countDownSecond--);
                        getRegCode.setText(codeContent);
                        if (countDownSecond >= 0) {
                            canClickAble = false;
                            mHandler.removeMessages(MSG_ID_DEFAULT);
                            mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
                        } else {
                            // After 61 ticks the counter reaches -1; it is reset for the next
                            // send, and the "0" text is overwritten at once by the resend label.
                            countDownSecond = 60;

                            getRegCode.setEnabled(true);
                            canClickAble = true;
                            getRegCode.setText(getResources().getString(R.string.verificationcode_repost));
                        }
                    }
                    break;
                case 1:
                    RegisterCodeDto json = (RegisterCodeDto) msg.obj;
                    if ("1".equals(json.Status)) {
                        // With binding on, the loading dialog stays open until bindStudent's
                        // request responds.
                        if (isUseridBindingMe==1) {
                            bindStudent(json);
                        }else{
                            LodDialogClass.closeLodDialog();
                            // Verification succeeded but binding is off, so the multiple-records
                            // dialog is shown instead of completing the login.
                            showError(json);
                        }

                    } else {
                        LodDialogClass.closeLodDialog();
                        // A non-"1" status shows the server's Message text.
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
     * Only re-arms canClickAble after a failed send, so the next tap tries again; no countdown is
     * started.
     */
    private void getRegisterFailure() {
        edtCode.setEnabled(true);
        canClickAble = true;
    }


    private void getRegCode() {

        SmsUtil.sendLoginSms(this, mPhone, new SmsUtil.SendSmsCallBack() {
            @Override
            public void sendLoginSmsCallBack(String status) {
                // Only status "1" counts as sent: the code field is enabled and a fresh countdown
                // begins.
                if(status.equals("1")){
                    edtCode.setEnabled(true);
                    setGetCodeState();
                }else{
                    getRegisterFailure();
                }
            }
        });
    }

    private void login_btn_Click() {

        // This dialog is closed by handler message 1 on the non-binding paths, by message 100, or
        // by bindStudent's callbacks.
        LodDialogClass.showLodDialog(this);
        // The login button is enabled only for a non-empty trimmed code, via EditChangedListener.
        String code = edtCode.getText().toString().trim();
        SmsUtil.verifyLoginSms(this, mHandler, code, mPhone);
    }


    /**
     * Parses the access token and user ID out of the verification payload, posts them with the
     * phone and every student code, and then completes the login from that same payload.
     */
    private void bindStudent(final RegisterCodeDto json) {
        String accessToken = "";
        String userId = "";
        try {
            // Backslashes are stripped from Data before parsing. On a JSONException both values
            // stay "", and the request is still sent with them.
            JSONObject jsonObject = new JSONObject(json.Data.replace("\\", ""));
             accessToken = jsonObject.getString("AccessToken");
             userId = jsonObject.getString("UserId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addFormDataPart("accessToken", accessToken);
        params.addFormDataPart("appId", UrlConstants.U2APPID);
        params.addFormDataPart("userId", userId);

        // Indexed form fields: the codes ["A1", "B2"] become studentCodes[0]=A1 and
        // studentCodes[1]=B2.
        for (int i = 0; i < mCodeList.size(); i++) {
            params.addFormDataPart("studentCodes[" + i + "]", mCodeList.get(i));
        }

        params.addFormDataPart("mobilePhone", mPhone);



        // 执行Post请求
        HttpRequest.post(UrlConstants.BIND_STUENT_CODE,params,new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                // Any HTTP response closes the loading dialog before onSuccess runs.
                LodDialogClass.closeLodDialog();
            }

            @Override
            protected void onSuccess(String resp) {
                super.onSuccess(resp);
                try {
                    JSONObject jsonObj = new JSONObject( resp);
                    // Only the first student is used; an empty array starts no service.
                    JSONArray array = jsonObj.getJSONArray("students");
                    if (array.length() > 0) {
                        JSONObject objOne = array.getJSONObject(0);
                        String code = objOne.getString("studentCode");
                        if (!TextUtils.isEmpty(code)) {
                            Intent intent = new Intent(LoginEnrolmentPhoneSmsCodeActivity.this, GetStudentCodeService.class);
                            intent.putExtra("studentCode", code);
                            startService(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtils.showToast(R.string.bind_error);
                }


                // The login is completed from the verification payload json, not from resp. This
                // runs even when parsing the bind response failed and the error toast was shown.
                if ("1".equals(json.Status)) {
                    UserLoginManager.getInstance().loginSuccess(json.Data);
                    ACache.get(LoginEnrolmentPhoneSmsCodeActivity.this).put("KEY_USER", mPhone);
                    // This screen stores login type "2", while LoginPassportActivity stores "1".
                    ACache.get(LoginEnrolmentPhoneSmsCodeActivity.this).put("KEY_LOGINTYPE", "2");
                    ACache.get(LoginEnrolmentPhoneSmsCodeActivity.this).put("KEY_NICKNAME", mUserName);
                } else {
                    UIUtils.showToast(json.Message);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // On failure the dialog is closed and msg is shown; no login is recorded.
                LodDialogClass.closeLodDialog();
                UIUtils.showToast(msg);
            }
        });
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in but places no call itself; NEW_TASK
     * is set on the intent.
     */
    protected void call(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private ArrayList<String> mCodeList;
    private int isUseridBindingMe;

    /**
     * Shown when verification succeeds for a number without the binding flag. It offers a cancel
     * button and a dial button with a fixed message.
     */
    public void showError(final RegisterCodeDto json) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您输入的报名手机号有多个学员的报名记录，若报名手机号不是您本人的手机，或您是多个孩子的家长，建议您拨打400电话进行修改");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface di, int i) {
                VdsAgent.onClick(this, di, i);
                di.dismiss();
            }
        });
        builder.setPositiveButton("拨打400", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface di, int i) {
                VdsAgent.onClick(this, di, i);
                di.dismiss();
                // The dialog is dismissed first, then the dialer opens with the fixed service
                // number.
                call("400-000-0000");
            }
        });

        builder.show();
    }


    /**
     * Only afterTextChanged acts; it re-reads edtCode instead of using the Editable passed in.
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
            String code = edtCode.getText().toString().trim();

            // Whitespace-only input counts as empty, so it keeps login disabled.
            if (!TextUtils.isEmpty(code)) {
                btnLogin.setEnabled(true);
            } else {
                btnLogin.setEnabled(false);
            }
        }
    }

    /**
     * Every finish, including those in onClick, applies the activity_finish exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_finish);
    }
}
