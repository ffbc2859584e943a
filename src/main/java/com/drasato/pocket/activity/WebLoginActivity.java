/*
 * Runs a browser-based authorization-code login in a WebView. It clears the WebView cookies, then
 * loads the authorize URL with the client id, the redirect URI and a random state. When a
 * navigation reaches the redirect URI with a code, it takes the code and state and runs
 * GetAccessToken on the long thread pool. That call exchanges them over HTTPS and passes the
 * returned data to UserLoginManager.loginSuccess, or closes the screen on failure. finishPageFun,
 * reached through the GetUserInfoFinish callback, announces the login and closes the screen on the
 * UI thread. UpdateClientId uploads the device's push client id for the current user.
 */
package com.drasato.pocket.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.fragment.MeFragment;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.CancleCollectionBean;
import com.drasato.pocket.model.DeviceInfoUploadRequest;
import com.drasato.pocket.model.WebLoginResult;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebLoginActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private ProgressBar pb;
    private LinearLayout loadFaildLayout;
    private ImageView back;
    private TextView titleName;
    /**
     * Built once per initializeView and reused when a navigation finds an existing session cookie.
     */
    private String login_url;
    /**
     * Written in shouldOverrideUrlLoading and read by getAccessToken on a pool thread, which is
     * started only after both are set.
     */
    private String code;
    private String state;
    private String faildurl;
    private Button reloadBtn;//重新加载按钮
    private InputMethodManager mIMMService;

    @Override
    protected void setContentView() {
        setContentView(R.layout.web_login_activity);
    }

    @Override
    protected void initializeView() {
        loadFaildLayout = (LinearLayout) findViewById(R.id.ll_load_faild);
        mWebView = (WebView) findViewById(R.id.wv_web_login_ui);
        reloadBtn = (Button) findViewById(R.id.btn_reload);
        pb = (ProgressBar) findViewById(R.id.pb_web_login_ui);
        titleName = (TextView) findViewById(R.id.tv_act_title);
        titleName.setText(UIUtils.getString(R.string.loadingpager));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        loadFaildLayout.setVisibility(View.GONE);
        // Kept so the back button can hide the soft keyboard before closing.
        mIMMService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        reloadBtn.setOnClickListener(this);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);//支持js
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);//支持放大缩小
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Runs before the first load, so the authorize page never sees an earlier session.
        cleanCookies();
        VdsAgent.setWebChromeClient(mWebView, new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Captures the redirect instead of loading it. For example,
                // "<REDIRECT_URI>?code=abc&state=xyz" loses its prefix to give "abc&state=xyz",
                // which splits into code "abc" and state "xyz".
                if (url.contains(UrlConstants.REDIRECT_URI + "?code=")) {
                    String[] datas = url.replace(UrlConstants.REDIRECT_URI + "?code=", "").split("&state=");
                    code = datas[0];
                    state = datas[1];
                    // The token exchange is a blocking network call, so it runs on the long pool
                    // instead of the UI thread.
                    ThreadManager.getLongPool().execute(new GetAccessToken());
                } else {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    // When the cookie for the requested URL contains U2Token, the authorize URL is
                    // loaded instead of the requested page.
                    if (!TextUtils.isEmpty(CookieStr) && CookieStr.contains("U2Token")) {
                        //用户已经登录
                        view.loadUrl(login_url);
                    } else {
                        view.loadUrl(url);
                    }

                }
                // Always true, because every URL is either captured above or loaded explicitly by
                // this code.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWebView.setVisibility(View.GONE);
                loadFaildLayout.setVisibility(View.VISIBLE);
                // Remembered so reLoad can retry it.
                faildurl = failingUrl;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        // A new random UUID is used as state on each initializeView, and the state sent back with
        // the code is forwarded in the token request.
        login_url = UrlConstants.AUTHORIZEURL + "?client_id=" + UrlConstants.CLIENT_ID + "&response_type=code" + "&redirect_uri=" + UrlConstants.REDIRECT_URI + "&state=" + UUID.randomUUID().toString() + "&scope=login&m2nav=-1&u2auth=1";
        mWebView.loadUrl(login_url);
    }

    @Override
    protected void initializeData() {

    }

    /**
     * Runs on a pool thread. It posts the grant type, code, client id and secret, redirect URI,
     * state and method name as form fields. On Status 1, it hands Data to
     * UserLoginManager.loginSuccess; otherwise it closes the screen.
     */
    private void getAccessToken() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("client_id", UrlConstants.CLIENT_ID));
        params.add(new BasicNameValuePair("client_secret", UrlConstants.CLIENT_SECRET));
        params.add(new BasicNameValuePair("redirect_uri", UrlConstants.REDIRECT_URI));
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("method", "GetAccessToken"));
        // Blocks until the response is parsed into a WebLoginResult, or null.
        WebLoginResult loginResult = HttpsUtil.doPost(UrlConstants.ACCESSTOKEN_URL, params, WebLoginResult.class);
        if (loginResult != null && loginResult.Status == 1) {
            String data = loginResult.Data;
            if (loginResult.Status == 1) {
                UserLoginManager.getInstance().loginSuccess(data);
            } else {
                UIUtils.showToastInCenter(loginResult.Message);
            }
        } else {//获取数据失败
            // A null result and any status other than 1 both close the login screen.
            finish();
        }
    }

    /**
     * Uploads the user id with the push client id, and does nothing while CLIENTID is empty. The
     * response is parsed as CancleCollectionBean and not used.
     */
    private void updateClientId() {
        if (TextUtils.isEmpty(Constants.CLIENTID)) {
            return;
        }
        DeviceInfoUploadRequest deviceUpdate = new DeviceInfoUploadRequest();
        deviceUpdate.userId = Constants.USER_ID;
        deviceUpdate.clientId = Constants.CLIENTID;
        HttpsUtil.doPostNotEntrypt(UrlConstants.UPDATE_DEVICE_INFO, deviceUpdate, CancleCollectionBean.class);
    }

    /**
     * Posts to the UI thread so login observers are notified and the screen closes there,
     * whichever thread reported completion.
     */
    public void finishPageFun() {
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                UserLoginManager.getInstance().notifyLogined();
                finish();
            }
        });

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                // Resets the shared MeFragment.clickPostion to -1 and hides the keyboard using the
                // title view's window token before closing.
                MeFragment.clickPostion = -1;
                mIMMService.hideSoftInputFromWindow(titleName.getWindowToken(), 0);
                finish();
                break;
            case R.id.btn_reload:
                reLoad();
                break;
        }
    }

    /**
     * Adapts the manager's user-info-finished callback to finishPageFun.
     */
    class GetUserInfoFinish implements UserLoginManager.GetUserInfoFinish {
        @Override
        public void getUserInfoFinish() {
            finishPageFun();
        }
    }

    /**
     * 重新加载
     */
    private void reLoad() {
        // Loads a blank page first so the failed page is cleared before the retry of faildurl.
        mWebView.loadUrl("about:blank");
        mWebView.setVisibility(View.VISIBLE);
        loadFaildLayout.setVisibility(View.GONE);
        mWebView.loadUrl(faildurl);
    }

    /**
     * Lets getAccessToken run on the long thread pool.
     */
    private class GetAccessToken implements Runnable {
        @Override
        public void run() {
            getAccessToken();
        }
    }

    /**
     * Wraps updateClientId so it can run on a worker thread.
     */
    public class UpdateClientId implements Runnable {
        @Override
        public void run() {
            updateClientId();
        }
    }

    private void cleanCookies() {
        // The sync manager is created before CookieManager is used. removeAllCookie then clears
        // every cookie in the app's WebView store, not only the login host's.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.activity_finish);
    }

}
