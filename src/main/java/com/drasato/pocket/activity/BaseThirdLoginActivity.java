/*
 * Starts a QQ, WeChat or Weibo authorisation from a subclass's button and turns each successful
 * answer into a call to ThirdLoginUtil.thirdLogin on this activity. QQ and Weibo report through
 * listeners that their SDKs reach via onActivityResult, so the objects made by the click methods
 * are kept in fields for that step. WeChat answers through a WeiXinResultEvent on the EventBus,
 * which this screen hears only between onStart and onStop. That answer still needs two HTTP calls
 * on a background pool before the login can run, and the login itself is posted back to the main
 * thread. The platform of the last third-party login is read from the ACache into thirdLoginType
 * at creation.
 */
package com.drasato.pocket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gensee.utils.ACache;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.drasato.pocket.event.WeiXinResultEvent;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.model.WeiXinInfoModel;
import com.drasato.pocket.model.WeiXinUserInfoModel;
import com.drasato.pocket.share.qq.QQConstants;
import com.drasato.pocket.share.weibo.SinaConstants;
import com.drasato.pocket.share.weixin.WXShareUtils;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.ThirdLoginUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Base of the screens offering QQ, WeChat and Weibo login: each authorisation ends in
 * ThirdLoginUtil.thirdLogin with the platform's user id (50 QQ, 51 WeChat, 52 Weibo).
 */
public class BaseThirdLoginActivity extends BaseLoginAgainActivity {

    /**
     * One id serves the WeChat API, its registration and the token request below.
     */
    private static final String WX_APP_ID = WXShareUtils.APP_ID;

    /** Platform of the last third-party login (50 QQ, 51 WeChat, 52 Weibo), 0 if none. */
    protected int thirdLoginType;

    /**
     * Created by the click methods and kept so that onActivityResult can hand the SDK result to
     * them; each stays null until its button is used.
     */
    private Tencent mTencent;
    private IUiListener qqLoginListener;
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = ACache.get(this).getAsString("KEY_THIRDLOGINTYPE");
        // A missing or empty cached value means no earlier third-party login and gives 0.
        thirdLoginType = TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type);
    }

    /** Only the screen that is shown takes WeChat's answer. */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so each start registers once.
        EventBus.getDefault().unregister(this);
    }

    protected void onClickLogin4QQ() {
        // The listener below is reached only through onActivityResult, which passes the login
        // result to this instance.
        mTencent = Tencent.createInstance(QQConstants.APP_ID, getApplicationContext());
        qqLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The login answer holds the openid but no nickname.
                String openId = ((JSONObject) response).optString("openid");
                // QQ logins pass an empty nickname and platform 50.
                ThirdLoginUtil.thirdLogin(BaseThirdLoginActivity.this, openId, "", 50);
            }

            @Override
            public void onError(UiError e) {
                UIUtils.showToast("QQ登录失败：" + e.errorMessage);
            }

            @Override
            public void onCancel() {
                UIUtils.showToast("已取消QQ登录");
            }
        };
        mTencent.login(this, "all", qqLoginListener);
    }

    protected void onClickLogin4WeiXin() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // Without the WeChat app there is nothing to send the request to, so the user is told and
        // no request goes out.
        if (!api.isWXAppInstalled()) {
            UIUtils.showToast("尚未安装微信，请安装后再试");
            return;
        }
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo lets the later token read the user's profile; the state string goes out
        // with the request and comes back with WeChat's answer.
        req.scope = "snsapi_userinfo";
        req.state = "pocket_wx_login";
        api.sendReq(req);
    }

    /** WeChat's answer (from WXEntryActivity): its code gives a token, the token the user's unionid and nickname. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeiXinResultEvent event) {
        final SendAuth.Resp resp = event.resp;
        // A cancel gets its own message; any other non-OK code is reported as a plain failure.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            UIUtils.showToast(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消微信登录" : "微信登录失败");
            return;
        }
        // Both HTTP calls run on the long pool, off the main thread.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // Step one trades the one-time code for an access token and openid.
                String url = UrlConstants.WX_SNS_HOST + "/oauth2/access_token?appid=" + WX_APP_ID + "&code=" + resp.code
                        + "&grant_type=authorization_code";
                WeiXinInfoModel info = HttpsUtil.doGetNotEntryptGetJsonObject(url, WeiXinInfoModel.class);
                // Step two runs only if a token came back; a null at either step leaves user null.
                final WeiXinUserInfoModel user = info == null || info.access_token == null ? null
                        : HttpsUtil.doGetNotEntryptGetJsonObject(UrlConstants.WX_SNS_HOST + "/userinfo?access_token="
                        + info.access_token + "&openid=" + info.openid, WeiXinUserInfoModel.class);
                // A missing unionid counts as failure too, since it is the id the login needs.
                if (user == null || user.unionid == null) {
                    UIUtils.showToast("微信登录失败");
                    return;
                }
                // thirdLogin is posted through UIUtils so it runs on the main thread.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ThirdLoginUtil.thirdLogin(BaseThirdLoginActivity.this, user.unionid, user.nickname, 51);
                    }
                });
            }
        });
    }

    protected void onClickLogin4WeiBo() {
        // The SDK is set up with the app key, redirect address and scope before the handler is
        // made.
        WbSdk.install(this, new AuthInfo(this, SinaConstants.APP_KEY, SinaConstants.REDIRECT_URL, SinaConstants.SCOPE));
        mSsoHandler = new SsoHandler(this);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                // Weibo passes the token's uid, an empty nickname and platform 52.
                ThirdLoginUtil.thirdLogin(BaseThirdLoginActivity.this, token.getUid(), "", 52);
            }

            @Override
            public void cancel() {
                UIUtils.showToast("已取消微博登录");
            }

            @Override
            public void onFailure(WbConnectErrorMessage error) {
                UIUtils.showToast("微博登录失败：" + error.getErrorMessage());
            }
        });
    }

    /** Hides the soft keyboard. */
    public void KeyBoardCancle() {
        // With no focused view there is no window token to hide the keyboard for, so nothing
        // happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each SDK gets the result only if its login was started, since the fields stay null until
        // then.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
