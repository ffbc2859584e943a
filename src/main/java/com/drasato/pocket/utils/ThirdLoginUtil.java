/*
 * Logs in with a third-party account id and opens a bind screen when the server does not accept
 * it; binding then retries the login. Both requests are signed with the MD5 of a lowercased join
 * that includes a timestamp in yyyy-MM-dd HH:mm:ss form, sent as t. A successful login stores
 * login type "4" and the third-party type in ACache, then passes Data to UserLoginManager.
 * bindThirdLogin calls thirdLogin on success, so a bind ends in the same login flow.
 */
package com.drasato.pocket.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.finalteam.toolsfinal.DateUtils;

import com.gensee.utils.ACache;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.RegisterCodeDto;
import com.drasato.pocket.view.LodDialogClass;

import java.sql.Date;
import java.util.UUID;

public class ThirdLoginUtil {

    /**
     * context must be an Activity when the id is not accepted, since the else branch casts it to
     * open the bind screen with a transition. A loading dialog covers the request.
     */
    public static void thirdLogin(final Context context, final String extUid, final String nickName, final int thirdType) {
        String u2Appid = UrlConstants.U2APPID;
        String method = "AppOutManLogin";
        // One second-resolution timestamp feeds both the sign and the t field, so they always
        // match within a request.
        String t = DateUtils.formatDateByFormat(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        String guid = UUID.randomUUID().toString();
        // thirdType is joined as decimal text, e.g. thirdType 2 adds "2" between extUid and t.
        String signText = method + u2Appid + extUid + thirdType + t + UrlConstants.U2APPKEY;
        signText = signText.toLowerCase();
        String sign = Md5Utils.MD5(signText);

        final RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", u2Appid);
        params.addFormDataPart("extUid", extUid);
        params.addFormDataPart("outManTypeId", thirdType);
        params.addFormDataPart("t", t);
        params.addFormDataPart("sign", sign);
        Log.e("thirdLogin", UrlConstants.U2_REGISTER_LOGIN + "?" + params);

        HttpRequest.post(UrlConstants.U2_REGISTER_LOGIN, params, new BaseHttpRequestCallback<RegisterCodeDto>() {
            @Override
            public void onStart() {
                super.onStart();
                // Shown before the request; closed in onResponse or onFailure.
                LodDialogClass.showLodDialog(context);
            }

            @Override
            public void onResponse(okhttp3.Response httpResponse, String response, okhttp3.Headers headers) {
                super.onResponse(httpResponse, response, headers);
                LodDialogClass.closeLodDialog();
            }

            @Override
            protected void onSuccess(RegisterCodeDto userDto) {
                super.onSuccess(userDto);
                try {
                    String status = userDto.Status;
                    if ("1".equals(userDto.Status)) {
                        // The login type "4" and the third-party type, turned into a string by
                        // +"", are cached before loginSuccess runs.
                        ACache.get(context).put("KEY_LOGINTYPE", "4");
                        ACache.get(context).put("KEY_THIRDLOGINTYPE", thirdType+"");
                        UserLoginManager.getInstance().loginSuccess(userDto.Data);

                    } else {
                        // Any status other than "1" opens the bind screen with extUid, nickName
                        // and thirdType; the server's Message is shown as a toast afterwards.
                        IntentTool.startActivityThirdLoginBind(context,extUid,nickName,thirdType);
                        ((Activity)context).overridePendingTransition(R.anim.activity_open, R.anim.activity_not_move);
                        UIUtils.showToast(userDto.Message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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

    /**
     * The sign joins method, appid, user, extUid, thirdType, t and the app key; pwd and
     * extNickName are posted but not signed. There is no loading dialog here, and a failure shows
     * its message as a toast.
     */
    public static void bindThirdLogin(final Context context, final String extUid, final int thirdType, final String user, String pwd,final String extNickName) {
        String u2Appid = UrlConstants.U2APPID;
        String method = "AppBindOutMan";
        String t = DateUtils.formatDateByFormat(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        String guid = UUID.randomUUID().toString();
        String signText = method + u2Appid + user +extUid + thirdType + t + UrlConstants.U2APPKEY;
        signText = signText.toLowerCase();
        String sign = Md5Utils.MD5(signText);

        final RequestParams params = new RequestParams();
        params.addFormDataPart("method", method);
        params.addFormDataPart("appid", u2Appid);
        params.addFormDataPart("user", user);
        params.addFormDataPart("pwd", pwd);
        params.addFormDataPart("extUid", extUid);
        params.addFormDataPart("extNickName", extNickName);
        params.addFormDataPart("outManTypeId", thirdType);
        params.addFormDataPart("t", t);
        params.addFormDataPart("sign", sign);
        // params carry the password and signText the app key, so neither is logged
        Log.e("thirdLogin", UrlConstants.U2_REGISTER_LOGIN);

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
                    if (userDto.Status.equals("1")) {

                        // A successful bind repeats thirdLogin with extNickName as the nick name,
                        // so that login runs its own dialog, cache writes and loginSuccess.
                        thirdLogin(context,extUid,extNickName,thirdType);
                    } else {
                        UIUtils.showToast(userDto.Message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                UIUtils.showToast(msg);

            }
        });
    }
}
