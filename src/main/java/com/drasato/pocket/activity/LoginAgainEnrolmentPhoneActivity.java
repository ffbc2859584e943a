/*
 * Re-login screen where a returning user signs in with an SMS code sent to the phone used for
 * enrolment. Tapping the get-code button chains two signed form posts: one resolves a user id from
 * the phone, and the next sends that id with the name and phone to look up student records. Only
 * when records exist does SmsUtil send the SMS; the student codes are then stored and a 60-second
 * countdown starts on mHandler. The login button passes the typed code and mHandler to
 * SmsUtil.verifyLoginSms. The handler's user-info case then binds the stored codes and records the
 * login, or shows a dialog suggesting a phone call. canClickAble, countDownSecond, codes and
 * isUseridBindingMe are shared between the callbacks and the handler.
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
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.ImageLoaderManger;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.GetStudentCodeByPhoneModel;
import com.drasato.pocket.model.RegisterCodeDto;
import com.drasato.pocket.model.StudentCode;
import com.drasato.pocket.service.GetStudentCodeService;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads user, nickName and headUrl, which are not declared here and so come from
 * BaseLoginAgainActivity; user is the phone number that every request and the SMS use.
 */
public class LoginAgainEnrolmentPhoneActivity extends BaseLoginAgainActivity implements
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
    @ViewInject(R.id.edt_code)
    EditTextWithDel edtCode;
    @ViewInject(R.id.get_reg_code)  // 获取验证码
            TextView getRegCode;
    @ViewInject(R.id.btn_login) // 登录
            TextView btnLogin;


    /** 向Handler发送的消息的id:0 重新获取验证码 */
    public static final int MSG_ID_DEFAULT = 0;

    /** 接口返回的数据json */
    private static final int MSG_ID_USER_INFO_DATA = 1;

    /** 取消正在转的圆圈 */
    private static final int MSG_ID_CANCLE_LOGDIOLOG = 100;   // 关闭登陆提示框

    /**
     * Gates the get-code tap: it is false from a successful SMS send until the countdown ends, so
     * a second tap cannot start another request chain.
     */
    private boolean canClickAble = true;

    /**
     * Seconds still shown on the get-code button; the handler decrements it once per tick and
     * resets it to 60 when it goes below zero.
     */
    private int countDownSecond = 60;

    /**
     * Copied from the student lookup response; the value 1 sends a verified login into
     * bindStudent, and any other value shows the call dialog instead.
     */
    int isUseridBindingMe;

    /**
     * Filled only after the SMS send reports "1"; bindStudent reads it to post every student code.
     */
    ArrayList<String> codes;

    ArrayList<StudentCode> students;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoginManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login_again_enrolment_phone);
        // Must run after setContentView so the ViewInject fields resolve against this layout,
        // because initView dereferences them immediately.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        tvNickName.setText(nickName);
        ImageLoader.getInstance().displayImage(headUrl, ivUserPhoto, ImageLoaderManger
                .getInstance().getImageLoaderOptionsNoCache(R.mipmap.photo_default));
        // Shows the masked form of the stored phone inside the tip string, drawn in the highlight
        // colour.
        StringUtils.setSpecialText(tvAccountInfo, R.string.login_again_tip_login_enrolment_code,
                StringUtils.getSecretPhone(user), this.getResources().getColor(R.color.color_222222));
        headbarRightBtn.setText(UIUtils.getString(R.string.login_again_change));
        headBarLeft.setOnClickListener(this);
        headBarRight.setOnClickListener(this);
        getRegCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        // Keeps the login button enabled only while the code field holds non-blank text.
        edtCode.addTextChangedListener(new EditChangedListener());
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.get_reg_code:
                // Taps during the countdown are ignored because canClickAble is false.
                if(canClickAble){
                    PhoneLogin();
                }
                break;
            case R.id.btn_login:
                login_btn_Click();
                break;
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.headbar_right_btn_container:
                // Closes this screen before opening the password login, so back does not return
                // here.
                finish();
                IntentTool.startActivityLoginPassport(this);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                break;
            default:
                break;
        }
    }

    private void PhoneLogin(){
        getUserIdByPhone();
    }

    /**
     * Builds the request signature as MD5 of method, app id, a fresh GUID, phone and app key
     * concatenated and lowercased, then posts it. A failure callback does nothing, so the
     * countdown never starts and the button stays tappable.
     */
    private void getUserIdByPhone(){
        String u2appid = UrlConstants.U2APPID;
        String u2Ukey = UrlConstants.U2APPKEY;
        String method = "GetU2UserIdByMobileV5";
        String guid = UUID.randomUUID().toString();
        // For example, phone 13800000000 gives "GetU2UserIdByMobileV5" + appid + guid +
        // "13800000000" + key. Lowercasing makes it start "getu2useridbymobilev5", and that whole
        // string is hashed.
        String str = method + u2appid + guid + user + u2Ukey;
        str = str.toLowerCase();
        String sign = Md5Utils.MD5(str);
        // 用okhttpfinal方式
        RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", u2appid);
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("mobile", user);
        params.addFormDataPart("sign", sign);
        Log.e("getUserIdByPhone", UrlConstants.U2_REGISTER_LOGIN + "?" + params);
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(final String resp) {
                super.onSuccess(resp);
                // The raw response body is passed on unparsed as the checkUserId of the student
                // lookup.
                getStudentCode(user,nickName,resp);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * 根据用户名、手机号、checkUserId，调接口，判断是否有学号
     */
    private void getStudentCode(final String mobile,String userName,String u2UserId){
        String u2appid = UrlConstants.U2APPID;
        // 用okhttpfinal方式
        RequestParams params = new RequestParams();
        params.addFormDataPart("studentName", userName);
        params.addFormDataPart("mobilePhone", mobile);
        params.addFormDataPart("checkUserId", u2UserId);
        params.addFormDataPart("appid", u2appid);
        Log.e("getUserIdByPhone", UrlConstants.GET_STUCODE_BY_PHONE_NAME + "?" + params);
        // The response is bound straight into GetStudentCodeByPhoneModel; a null body or a null
        // student list ends the chain with no message.
        HttpRequest.post(UrlConstants.GET_STUCODE_BY_PHONE_NAME, params, new BaseHttpRequestCallback<GetStudentCodeByPhoneModel>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(GetStudentCodeByPhoneModel resp) {
                super.onSuccess(resp);
                if (null != resp) {
                    if(resp.students != null) {
                        students = resp.students;
                        // An empty list shows the not-found toast and sends no SMS; at least one
                        // record is needed before a code is sent.
                        if (resp.students.size() > 0) {
                            isUseridBindingMe = resp.isUseridBindingMe;
                            SmsUtil.sendLoginSms(LoginAgainEnrolmentPhoneActivity.this,mobile, new SmsUtil.SendSmsCallBack() {
                                @Override
                                public void sendLoginSmsCallBack(String status) {
                                    // Only status "1" collects the codes and starts the countdown;
                                    // any other status leaves the button tappable for a retry.
                                    if(status.equals("1")){
                                        // 发送成功
                                        codes = new ArrayList<String>();
                                        // Reading each entry is wrapped separately, so an entry
                                        // that throws is skipped and the rest are still collected.
                                        for(int i=0;i<students.size();i++){
                                            try {
                                                codes.add(students.get(i).studentCode);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        setGetCodeState();
                                    }
                                }
                            });
                        } else {
                            UIUtils.showToast(R.string.find_nobody);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * 开始倒计时
     */
    public void setGetCodeState() {
        // 改为倒计时
        mHandler.removeMessages(MSG_ID_DEFAULT);
        // Clearing pending ticks first ensures only one countdown chain runs; the first tick lands
        // one second later.
        mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
        getRegCode.setEnabled(false);
        canClickAble = false;
    }

    /**
     * 验证码获取失败,恢复
     */
    private void getRegisterFailure() {
        // Re-enables the code field and allows another get-code tap after a failed send.
        edtCode.setEnabled(true);
        canClickAble = true;
    }

    /**
     * 获取验证码
     */
    private void getRegCode() {
        // 发送验证码之前要先获取学号
        SmsUtil.sendLoginSms(this, user,new SmsUtil.SendSmsCallBack() {
            @Override
            public void sendLoginSmsCallBack(String status) {
                // On "1" the code field is enabled and the countdown starts; any other status
                // restores the tappable state.
                if(status.equals("1")){
                    // 发送成功
                    edtCode.setEnabled(true);
                    setGetCodeState();
                }else {
                    getRegisterFailure();
                }
            }
        });
    }

    /**
     * 登录
     */
    private void login_btn_Click() {
        // The loading dialog shown here is closed by the handler's failure and cancel cases or by
        // the bind request's callbacks.
        LodDialogClass.showLodDialog(this);
        String sms = edtCode.getText().toString().trim();
        // mHandler is passed in, so the verification outcome arrives as a message on this screen's
        // handler and not as a return value.
        SmsUtil.verifyLoginSms(this,mHandler, sms,user);
    }


    /**
     * Created as an Activity field, so it uses the main looper; all countdown and login-result UI
     * updates run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ID_DEFAULT:

                    if (getRegCode != null) {
                        // The current value is shown, then decremented. Starting at 60, ticks show
                        // 60, 59, …, 0. The tick that shows 0 leaves the counter at -1, so the
                        // else branch replaces the text at once, and about 61 seconds pass from
                        // the start.
                        String text = String.format(UIUtils.getString(R.string.verificationcode_post_reset), countDownSecond--);
                        getRegCode.setText(text);
                        if (countDownSecond >= 0) {
                            canClickAble = false;
                            mHandler.removeMessages(MSG_ID_DEFAULT);
                            mHandler.sendEmptyMessageDelayed(MSG_ID_DEFAULT, 1000);
                        } else {
                            // The reset to 60 comes before re-enabling, so the next countdown
                            // starts from the full value.
                            countDownSecond = 60;
                            getRegCode.setEnabled(true);
                            canClickAble = true;
                            getRegCode.setText(getResources().getString(R.string.verificationcode_repost));
                        }
                    }
                    break;
                case MSG_ID_USER_INFO_DATA:
                    // This case expects msg.obj to be a RegisterCodeDto carrying the verification
                    // Status, Message and Data.
                    RegisterCodeDto json = (RegisterCodeDto) msg.obj;
                    if ("1".equals(json.Status)) {   // 服务端成功
                        // The dialog is left open on the binding path, and the bind request's own
                        // callbacks close it.
                        if(isUseridBindingMe == 1){
                            // 绑定学号
                            bindStudent(json);
                        }else {
                            LodDialogClass.closeLodDialog();
                            showError(json);
                        }
                    } else {
                        UIUtils.showToast(json.Message);
                        LodDialogClass.closeLodDialog();
                    }
                    break;
                case MSG_ID_CANCLE_LOGDIOLOG:
                    LodDialogClass.closeLodDialog();
                    break;
            }

        }
    };

    private void bindStudent(final RegisterCodeDto json){
        String accessToken = "";
        String userId = "";
        try {
            // Backslashes are stripped because Data may arrive as an escaped JSON string. If
            // parsing still fails, the token and user id stay as empty strings and the request is
            // still sent.
            String data = json.Data.replace("\\","");
            JSONObject object = new JSONObject(data);
            accessToken = object.getString("AccessToken");
            userId = object.getString("UserId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addFormDataPart("accessToken", accessToken);
        params.addFormDataPart("appId", UrlConstants.U2APPID);
        params.addFormDataPart("userId",userId);
        // Indexed field names send the list as an array, e.g. two codes become studentCodes[0] and
        // studentCodes[1].
        for(int i=0;i<codes.size();i++){
            params.addFormDataPart("studentCodes["+i+"]", codes.get(i));
        }
        params.addFormDataPart("mobilePhone", user);
        HttpRequest.post(UrlConstants.BIND_STUENT_CODE, params, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                // Closes the loading dialog once any HTTP response arrives, before onSuccess runs.
                LodDialogClass.closeLodDialog();
            }

            @Override
            protected void onSuccess(final String resp) {
                super.onSuccess(resp);
                try {
                    JSONObject object = new JSONObject(resp);
                    JSONArray array = object.getJSONArray("students");
                    // Only the first returned student's code is handed to GetStudentCodeService,
                    // and only if it is non-empty; a parse error shows the bind-error toast but
                    // does not stop the login below.
                    if(array.length()>0){
                        JSONObject object1 = array.getJSONObject(0);
                        String code = object1.getString("studentCode");
                        if(!TextUtils.isEmpty(code)){
                            Intent service = new Intent(LoginAgainEnrolmentPhoneActivity.this, GetStudentCodeService.class);
                            service.putExtra("studentCode", code);
                            startService(service);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtils.showToast(R.string.bind_error);
                }
                // Checks the status of the earlier verification result, not the bind response;
                // bindStudent is only reached when that status was "1".
                if ("1".equals(json.Status)) {   // 服务端成功
                    UserLoginManager.getInstance().loginSuccess(json.Data);
                    ACache.get(LoginAgainEnrolmentPhoneActivity.this).put("KEY_USER", user);
                    // Login type "2" records an SMS-code login; the password screen stores "1".
                    ACache.get(LoginAgainEnrolmentPhoneActivity.this).put("KEY_LOGINTYPE", "2");
                    ACache.get(LoginAgainEnrolmentPhoneActivity.this).put("KEY_NICKNAME", nickName);
                } else {
                    UIUtils.showToast(json.Message);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                LodDialogClass.closeLodDialog();
                UIUtils.showToast(msg);
            }
        });
    }

    // 打开拨号界面
    protected void call(String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call
        // itself.
        Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        // NEW_TASK lets the dialer start as its own task, separate from this screen's back stack.
        myIntentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(myIntentDial);
    }

    /**
     * Shown when verification succeeded but the binding flag is not 1; the json argument is not
     * read.
     */
    public void showError(RegisterCodeDto json){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您输入的报名手机号有多个学员的报名记录，若报名手机号不是您本人的手机，或您是多个孩子的家长，建议您拨打400电话进行修改")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("拨打400", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        call("400-000-0000");
                    }
                }).show();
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
            String code = edtCode.getText().toString().trim();
            // A code made only of spaces counts as empty after trim, so the button stays disabled.
            if (TextUtils.isEmpty(code)) {
                btnLogin.setEnabled(false);
            } else {
                btnLogin.setEnabled(true);
            }
        }
    }
}
