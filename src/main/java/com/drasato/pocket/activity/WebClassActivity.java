/*
 * Shows a class or teacher page in a WebView. The URL comes from the "target_url" extra, or is
 * built from CHANGE_HOST, the selected city, the "code" extra, and the stored access token and
 * user id. Every link the page follows passes through shouldOverrideUrlLoading. There, the token
 * is added for app hosts, mail, map and phone links go to system apps, payment URLs open
 * WebPayActivity, and everything else loads in place. Page JavaScript can call the Course bridge.
 * After a login, onLogined pushes the new token into the page. The back key and the back button
 * step through page history before closing, and a failed load can be retried from the error
 * layout.
 */
package com.drasato.pocket.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gensee.utils.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.fragment.MeFragment;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

public class WebClassActivity extends BaseActivity implements View.OnClickListener, UserLoginManager.LoginStatObserver {
    private WebView mWebView;
    private ProgressBar pb;
    private LinearLayout loadFaildLayout;
    private ImageView back;
    private TextView titleName;
    private View titleContainer;
    private String targetUrl;
    private String faildurl;
    private Button reloadBtn;//重新加载按钮
    private String code;

    @Override
    protected void setContentView() {
        // Read before the layout is set, so it is available when initializeView builds the default
        // URL.
        this.code = getIntent().getStringExtra("code");
        setContentView(R.layout.web_class_activity);
    }

    @Override
    protected void initializeView() {
        // Registered for login callbacks until onDestroy removes it; onLogined uses this to update
        // the open page.
        UserLoginManager.getInstance().addObserver(this);
        titleContainer = findViewById(R.id.web_class_activity_title_container);
        loadFaildLayout = (LinearLayout) findViewById(R.id.ll_load_faild);
        mWebView = (WebView) findViewById(R.id.web_class_activity_webview);
        reloadBtn = (Button) findViewById(R.id.btn_reload);
        pb = (ProgressBar) findViewById(R.id.web_class_activity_pb_ui);
        titleName = (TextView) findViewById(R.id.tv_act_title);
        titleName.setText(UIUtils.getString(R.string.class_detail));
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        loadFaildLayout.setVisibility(View.GONE);
        reloadBtn.setOnClickListener(this);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        // JavaScript must stay on for the Course bridge and for the setAmount call in onLogined.
        settings.setJavaScriptEnabled(true);//支持js
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);//支持放大缩小
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        String uaStr = settings.getUserAgentString();
        // Appends app markers and the app version name to the default user agent, so pages can
        // recognise this client.
        settings.setUserAgentString(uaStr + ";xdfpay/com.drasato.pocket;ZSXDF/Android;ZSXDF_" + UIUtils.getVersionName() + ";");
        VdsAgent.setWebChromeClient(mWebView, new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides exactly at 100. Any other value shows it at that value; for
                // example, 40 shows the bar at 40.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Exposes a Course instance to page scripts as the global object Course. Only its
        // @JavascriptInterface methods can be called, and WebView runs them on its own background
        // thread, not the UI thread.
        mWebView.addJavascriptInterface(new Course(),"Course");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always true: every navigation is handled here, either by loading it in this
                // WebView or by passing it to another screen.
                boolean doWebActon = true;
                if (!url.contains("accessToken") && !TextUtils.isEmpty(Constants.ACCESS_TOKEN) && isAppHost(url)) {
                    url = url + "&accessToken=" + Constants.ACCESS_TOKEN;
                }
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    // 电话链接打开拨号界面，邮件和地图链接交给能查看它的应用
                    Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    // This check runs after the token step, so a payment URL on an app host
                    // reaches WebPayActivity with the token attached.
                    if (url.contains("payOrderId")) {//跳转支付
                        Intent intent = new Intent(WebClassActivity.this, WebPayActivity.class);
                        intent.putExtra("order_url", url);
                        startActivity(intent);
                    } else {
                        // 已自行加载（可能带上了accessToken），返回true，WebView不再加载原链接
                        mWebView.loadUrl(url);
                    }
                }
                return doWebActon;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWebView.setVisibility(View.GONE);
                loadFaildLayout.setVisibility(View.VISIBLE);
                // Remembered so the reload button can retry the same URL.
                faildurl = failingUrl;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // pages from this host bring their own title bar
                if (url.startsWith("http://h5.host.example/")) {
                    titleContainer.setVisibility(View.GONE);
                } else {
                    titleContainer.setVisibility(View.VISIBLE);
                    if (url.contains("personPage")) {
                        titleName.setText("教师主页");
                    } else if (url.contains("classDetails")) {
                        titleName.setText("课程详情");
                    }
                }
            }
        });
        // A caller-supplied URL wins. The default class-detail URL is built only when the extra is
        // missing or empty.
        targetUrl = getIntent().getStringExtra("target_url");
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = UrlConstants.CHANGE_HOST + "/appweb/souke/classDetails.html?cityId=" + UserInfoManager.getInstance().getSelectedCityInfo().Id + "&sCode=" + code;
            if (!TextUtils.isEmpty(Constants.ACCESS_TOKEN)) {
                targetUrl += "&accessToken=" + Constants.ACCESS_TOKEN;
            }
            if (!TextUtils.isEmpty(Constants.USER_ID)) {
                targetUrl += "&userId=" + Constants.USER_ID;
            }
        }
        if (!targetUrl.contains("http")) {
            targetUrl = "http://" + targetUrl;
        }
        mWebView.loadUrl(targetUrl);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onLogined() {
        // New credentials are pushed only when the page currently shown is on an app host.
        if (!isAppHost(mWebView.getUrl())) {
            return;
        }
        // Calls the page's setAmount function with the token and user id as single-quoted string
        // arguments.
        mWebView.loadUrl("javascript:setAmount('" + Constants.ACCESS_TOKEN + "','" + Constants.USER_ID + "')");
    }

    /**
     * Matches the URL's host, ignoring case, against the fixed H5 host or the host of CHANGE_HOST.
     * It returns false for an empty URL, a URL without a host, or an empty CHANGE_HOST.
     */
    private boolean isAppHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        if (host.equalsIgnoreCase("h5.host.example")) {
            return true;
        }
        String base = UrlConstants.CHANGE_HOST;
        if (TextUtils.isEmpty(base)) {
            return false;
        }
        if (!base.contains("://")) {
            base = "http://" + base;
        }
        return host.equalsIgnoreCase(Uri.parse(base).getHost());
    }

    @Override
    public void onExited() {

    }

    @Override
    public void onChanged() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is consumed. Repeat events from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back through page history while there is any, and closes the activity only when none
     * is left.
     */
    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                goBack();
                break;
            case R.id.btn_reload://重新加载
                reLoad();
                break;
        }
    }

    /**
     * 重新加载
     */
    private void reLoad() {
        // Restores the WebView and retries the URL recorded by onReceivedError.
        mWebView.setVisibility(View.VISIBLE);
        loadFaildLayout.setVisibility(View.GONE);
        mWebView.loadUrl(faildurl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserLoginManager.getInstance().deleteObserver(this);
    }

    private class Course {

        @JavascriptInterface
        public void login() {
            // Resets MeFragment.clickPostion to -1 before opening the login screen. A later
            // onLogined callback then passes the new token to the page.
            MeFragment.clickPostion = -1;
            IntentTool.startActivityLogin(WebClassActivity.this);
        }

        @JavascriptInterface
        public void share(String share) {

        }

        @JavascriptInterface
        public void goBack(){

        }

        @JavascriptInterface
        public void openInOtherWebView(String link) {

        }

        @JavascriptInterface
        public void goLive(int isLive, String courseId, String num, String token) {
            // Only logs the live flag and the course id.
            LogUtils.e(BaseActivity.TAG,"isLive~~~~~"+isLive+"~~~~~courseId"+courseId);
        }
    }
}
