/*
 * Requests and checks SMS codes against one registration and login endpoint. Each request posts
 * form fields plus a sign: the MD5 of a lowercased join of the method name, app id, request values
 * and a key. Registration sending takes two requests: sendSms posts a user check and passes its
 * raw response body to realSendSms as isNewMobile, which then asks for the code. Login sending is
 * one request whose status is handed back through SendSmsCallBack. Both verify methods report to
 * the caller's Handler with what 1 on success and 100 on a rejected code or a network failure.
 */
package com.drasato.pocket.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drasato.pocket.R;
import com.drasato.pocket.model.RegisterCodeDto;

import java.util.UUID;

public class SmsUtil {

    /**
     * Asks for a login code. Status "1" shows the sent toast and any other status shows the
     * server's Message; in both cases the status string then goes to the callback, if one was
     * given. A network failure shows nothing and skips the callback.
     */
    public static void sendLoginSms(Context context, final String phone, final SendSmsCallBack sendSmsCallBack) {
        // Marks the login path as the latest sender; sendSms sets the flag back to false.
        isLoginSms = true;
        String u2Appid = UrlConstants.U2APPID;
        String method = "SmsLoginSendSmsCodeV5";
        // A new guid per request is both sent and folded into the sign, so two requests for the
        // same phone get different signatures.
        String guid = UUID.randomUUID().toString();
        // The sign covers method, appid, guid, mobile and the app key in this order, lowercased
        // before hashing; changing the order, a field or the case changes the MD5.
        String signText = method + u2Appid + guid + phone + UrlConstants.U2APPKEY;
        signText = signText.toLowerCase();
        String sign = Md5Utils.MD5(signText);

        final RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", u2Appid);
        params.addFormDataPart("mobile", phone);
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("sign", sign);

        Log.e("sendLoginSms", UrlConstants.U2_REGISTER_LOGIN + "?" + params);

        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(okhttp3.Response httpResponse, String response, okhttp3.Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(RegisterCodeDto userDto) {
                super.onSuccess(userDto);
                try {
                    String status = userDto.Status;
                    // A null Status throws here and the catch below swallows it, so no toast is
                    // shown and the callback is not called.
                    if (status.equals("1")) {
                        UIUtils.showToast(UIUtils.getString(R.string.send_sms));
                    } else {
                        UIUtils.showToast(userDto.Message);
                    }
                    if (sendSmsCallBack != null) {
                        sendSmsCallBack.sendLoginSmsCallBack(status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * Shared static flag written by sendLoginSms (true) and sendSms (false); no method in this
     * class reads it.
     */
    public static boolean isLoginSms = false;

    /**
     * First step of the registration code flow: posts CheckUserV2 with a fixed sign value and, on
     * success, hands the response body to realSendSms. A failure ends the flow with no message.
     */
    public static void sendSms(Context context, final String phone) {
        isLoginSms = false;

        RequestParams params = new RequestParams();
        params.addFormDataPart("method", "CheckUserV2");
        params.addFormDataPart("appid", UrlConstants.U2APPID);
        params.addFormDataPart("user", phone);
        params.addFormDataPart("sign", "v");
        // The callback is typed String, so the body arrives unparsed and is forwarded as it came.
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(okhttp3.Response httpResponse, String response, okhttp3.Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(String userDto) {
                super.onSuccess(userDto);
                // The check's raw response becomes the isNewMobile form field of the sending
                // request.
                realSendSms(context, phone, userDto);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * Signs without a guid, joining method, appid, mobile and U2AESKEY instead of U2APPKEY;
     * isNewMobile is posted but is not part of the sign.
     */
    public static void realSendSms(Context context, final String phone, String userDto) {
        String u2Appid = UrlConstants.U2APPID;
        String method = "SendSmsCode";

        String signText = method + u2Appid + phone + UrlConstants.U2AESKEY;
        signText = signText.toLowerCase();
        String sign = Md5Utils.MD5(signText);

        final RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", u2Appid);
        params.addFormDataPart("mobile", phone);
        params.addFormDataPart("isNewMobile", userDto);
        params.addFormDataPart("sign", sign);

        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(okhttp3.Response httpResponse, String response, okhttp3.Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(String userDto) {
                super.onSuccess(userDto);
                // Shown for any successful response; the body is not inspected.
                UIUtils.showToast(UIUtils.getString(R.string.send_sms));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * Receives the Status string of a login code request from sendLoginSms.
     */
    public interface SendSmsCallBack {
        void sendLoginSmsCallBack(String type);
    }

    /**
     * Verifies a registration code. The sign joins method, appid, guid, mobile, the code and the
     * app key. On success the handler gets a JsonObject, while verifyLoginSms sends the DTO
     * itself.
     */
    public static void verifySms(Context context, final Handler handler, String sms, final String phone) {
        final String u2Appid = UrlConstants.U2APPID;
        String method = "VerifySmsCodeV6";
        String guid = UUID.randomUUID().toString();

        String signText = method + u2Appid + guid + phone + sms + UrlConstants.U2APPKEY;
        signText = signText.toLowerCase();
        String sign = Md5Utils.MD5(signText);

        final RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", u2Appid);
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("mobile", phone);
        params.addFormDataPart("smsCode", sms);
        params.addFormDataPart("sign", sign);

        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(okhttp3.Response httpResponse, String response, okhttp3.Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(RegisterCodeDto userDto) {
                super.onSuccess(userDto);
                try {
                    if ("1".equals(userDto.Status)) {
                        Gson gson = new Gson();
                        // Serializing the DTO with Gson and parsing it back yields a JsonObject
                        // holding the same fields, so receivers cast msg.obj to JsonObject.
                        String content = gson.toJson(userDto);
                        JsonObject returnData = new JsonParser().parse(content).getAsJsonObject();
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = returnData;
                        handler.sendMessage(msg);

                    } else {
                        // A rejection posts what 100 with an empty string, the same message as a
                        // network failure; only the toast below tells them apart.
                        Message msg = handler.obtainMessage();
                        msg.what = 100;
                        msg.obj = "";
                        handler.sendMessage(msg);
                        UIUtils.showToast(userDto.Message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                super.onFailure(errorCode, error_msg);
                Message msg = handler.obtainMessage();
                msg.what = 100;
                msg.obj = "";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Verifies a login code with the same sign layout as verifySms. It also posts
     * accessTokenOption "1" and appOption "0", which are not in the sign.
     */
    public static void verifyLoginSms(Context context, final Handler handler, String sms, final String phone) {
        final String u2Appid = UrlConstants.U2APPID;
        String method = "SmsLoginVerifySmsCodeV5";
        String guid = UUID.randomUUID().toString();
        String signText = method + u2Appid + guid + phone + sms + UrlConstants.U2APPKEY;
        signText = signText.toLowerCase();
        String sign = Md5Utils.MD5(signText);
        final RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", u2Appid);
        params.addFormDataPart("mobile", phone);
        params.addFormDataPart("smsCode", sms);
        params.addFormDataPart("accessTokenOption", "1");
        params.addFormDataPart("appOption", "0");
        params.addFormDataPart("guid", guid);
        params.addFormDataPart("sign", sign);
        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(okhttp3.Response httpResponse, String response, okhttp3.Headers headers) {
                super.onResponse(httpResponse, response, headers);
            }

            @Override
            protected void onSuccess(RegisterCodeDto userDto) {
                super.onSuccess(userDto);
                try {
                    // A null userDto or Status ends in the catch below, so the handler gets no
                    // message for that response.
                    if ("1".equals(userDto.Status)) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        // Unlike verifySms, msg.obj is the RegisterCodeDto itself, so receivers of
                        // what 1 cast to that type.
                        msg.obj = userDto;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 100;
                        msg.obj = "";
                        handler.sendMessage(msg);
                        UIUtils.showToast(userDto.Message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                super.onFailure(errorCode, error_msg);
                // A network failure posts what 100 but shows no toast.
                Message msg = handler.obtainMessage();
                msg.what = 100;
                msg.obj = "";
                handler.sendMessage(msg);
            }
        });
    }
}
