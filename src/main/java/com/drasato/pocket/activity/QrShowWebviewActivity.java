/*
 * Shows the signed-in user's QR code page in a WebView, using a URL whose query carries MD5
 * signatures built from the user's data. initializeView wires up the views and configures the
 * WebView. It then shows a bind-a-child empty state when Constants.USER_CODES is null or empty,
 * and otherwise starts loading the QR page. For identity "1", the server time is fetched on a
 * background thread and handed to createQRcode on the UI thread. Any other identity calls
 * createQRcode at once with an empty time. Choosing a code in the popup, or a change notice from
 * UserLoginManager, re-runs initializeView to rebuild the screen.
 */
package com.drasato.pocket.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.adapter.StudentCodeSelectAdapter;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.SystemTimeBean;
import com.drasato.pocket.model.UserInfoBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.Md5Utils;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.widget.SelectStudentCodePopWindowView;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码展示界面
 */
public class QrShowWebviewActivity extends BaseActivity implements View.OnClickListener, UserLoginManager.LoginStatObserver {

    private WebView           mWebView;                                  // 加载网页视图
    private ProgressBar       mProgressBar;                                   // 加载页面进度条

    /**
     * Kept so that click handling can finish this activity.
     */
    private Activity activity                   = this;
    private LinearLayout userInfoll;
    private TextView tvTitle;
    private ImageView ivBack;
    private LinearLayout llNoStudentCode;
    private LinearLayout llHasStudentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_qrshow_webview);
    }

    @Override
    protected void initializeView() {

        // Registers this activity for login-state callbacks; onDestroy removes it again.
        UserLoginManager.getInstance().addObserver(this);

        userInfoll = (LinearLayout) findViewById(R.id.ll_userInfo);
        tvTitle = (TextView) findViewById(R.id.tv_act_title);
        ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(this);

        llNoStudentCode = (LinearLayout) findViewById(R.id.ll_no_student_code);
        llHasStudentCode = (LinearLayout) findViewById(R.id.ll_has_student_code);

        ImageView changIV = (ImageView) findViewById(R.id.iv_icon);
        changIV.setOnClickListener(this);
        changIV.setImageResource(R.mipmap.nav_icon_sharing);

        TextView bindTv = (TextView) findViewById(R.id.tv_do);
        bindTv.setText(R.string.student_bind);
        bindTv.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Stays visible until onPageFinished hides it, and onProgressChanged fills it in the
        // meantime.
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView = (WebView) findViewById(R.id.web_view);


        // Must run before createQRcode, so that the page loads with these settings and clients in
        // place.
        initWebview();

        // A null list and an empty list both count as having no code, which shows the bind entry
        // and hides the switch icon.
        if (Constants.USER_CODES == null || (Constants.USER_CODES != null && Constants.USER_CODES.size() < 1)) {
            tvTitle.setText(R.string.qrcode);
            bindTv.setVisibility(View.VISIBLE);
            llNoStudentCode.setVisibility(View.VISIBLE);
            llHasStudentCode.setVisibility(View.GONE);
            changIV.setVisibility(View.GONE);

        } else {
            changIV.setVisibility(View.VISIBLE);
            bindTv.setVisibility(View.GONE);
            llNoStudentCode.setVisibility(View.GONE);
            llHasStudentCode.setVisibility(View.VISIBLE);

            // Only identity "1" needs the server time; every other identity passes "", which
            // leaves targetSystemTime empty.
            if (!TextUtils.isEmpty(Constants.USER_IDENTITY) && "1".equals(Constants.USER_IDENTITY)) {
                getSystemServiceTime();
            }else{
                createQRcode("");
            }

        }

    }

    @Override
    protected void initializeData() {

    }


    /**
     * 初始化webview 属性
     */
    private void initWebview() {

        mWebView.getSettings().setJavaScriptEnabled(true); // 支持js交互，如果不开启不主动调用js代码，只是进行页面跳转
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 加快HTML网页加载完成速度
        mWebView.getSettings().setDefaultTextEncodingName("utf-8"); // 编码
        // Together with the disabled app cache, this makes each load go to the network rather than
        // reuse a stored page.
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true); // 延伸到窗口大小
        mWebView.getSettings().setAllowFileAccess(true); // 支持获取手机本地文件
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持JS弹窗

        mWebView.setWebViewClient(new WebViewClient() {
            // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView.
                view.loadUrl(url);

                return true;
            }

            // 加载网页开始监听
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mWebView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            // 加载网页结束监听
            @Override
            public void onPageFinished(WebView view, String url) {
                // Calls the page's setWebViewFlag function after every finished load.
                view.loadUrl("javascript:setWebViewFlag()");
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            // 加载错误
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });

        VdsAgent.setWebChromeClient(mWebView,webChromeClient);

    }

    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, which matches the bar's default maximum.
            mProgressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title replaces the title that initializeView set.
            tvTitle.setText(title);
        }
    };

    private void getSystemServiceTime() {
        // An empty bean is posted as the request body, since the time query needs no parameters.
        final UserInfoBean emptyBean = new UserInfoBean();
        try {
            new Thread() {
                @Override
                public void run() {

                    // Runs off the UI thread because it is a network call; the result is posted
                    // back because createQRcode touches the WebView.
                    final SystemTimeBean systemTimeBean = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_SYSTEM_TIME, emptyBean, SystemTimeBean.class);
                    UIUtils.post(new Runnable(){
                        public void run() {
                            // A null or failed response loads nothing, so the page stays blank
                            // with the progress bar showing.
                            if (systemTimeBean != null && systemTimeBean.isResult()) {
                                // The server's long time value is formatted with a space between
                                // the date and the time.
                                String nowTime =TimeUtils.longToString(systemTimeBean.getTime(),"yyyy-MM-dd HH:mm:ss");
                                createQRcode(nowTime);
                            }
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
        }
    }

    private void createQRcode(String nowTime) {
        String method = "";
        String sign = ""; //校验数据
        String targetSystemTime = ""; //当前系统时间。
        if (!TextUtils.isEmpty(nowTime)) {
            // The space is swapped for "T", giving a date'T'time form for both the now parameter
            // and the teacher signature.
            targetSystemTime = nowTime.replace(" ", "T");
        }
        UserInfoBean userInfoBean = UserLoginManager.getInstance().getUserInfo();
        // Without user info, no URL is built and the WebView loads nothing.
        if (userInfoBean != null) {
            String userId = Constants.USER_ID;
            String userCode = userInfoBean.userCode;
            String userName = Constants.NICK_NAME; //用户名称
            String schoolId = userInfoBean.schoolId; //学校id
            String appId = UrlConstants.QRAppID;
            String appKey = UrlConstants.QRAppKey;

            String classsignText = "";
            String QrCreateUrl = "";
            if (!TextUtils.isEmpty(Constants.USER_IDENTITY) && "1".equals(Constants.USER_IDENTITY)) {
                method = "GetTeacherQrCode";
                String myTeacherClassMethodName ="GetListTeacherByUserId";
                // The order of the concatenation matters: the whole string is lowercased, hashed
                // with MD5 and the hex result uppercased. Reordering fields or changing the case
                // steps would produce a different signature.
                sign = method + targetSystemTime + schoolId + userCode + userName + appId + "$" + appKey;
                sign = Md5Utils.md5Encoding(sign.toLowerCase()).toUpperCase();

                // A second signature, sent as teacherSign, covers the teacher-list method name
                // with userId, appId and appKey.
                classsignText = myTeacherClassMethodName + userId+ appId + "$" + appKey;
                classsignText = Md5Utils.md5Encoding(classsignText.toLowerCase()).toUpperCase();

                // Only userName is URL-encoded with Uri.encode, so spaces or non-ASCII characters
                // survive the query string; the other values are inserted as they are.
                QrCreateUrl = UrlConstants.QRCreatTeacherUrl + "?method=" + method + "&teacherCode=" + userCode + "&teacherName=" + Uri.encode(userName) + "&schoolId=" + schoolId + "&appId=" + appId + "&userId=" + userId + "&now=" + targetSystemTime + "&sign=" + sign+ "&teacherSign=" + classsignText;
            } else{
                method = "GetStudentLatestPcl";
                String studentClassMethodName = "GetStudentDatePcl";

                // The student signature includes no time, so the time passed in plays no part in
                // this branch.
                sign = method + userCode + userName + userInfoBean.schoolId + appId + "$" + appKey;
                sign = Md5Utils.md5Encoding(sign.toLowerCase()).toUpperCase();
                // The classSign signature hashes the student date method name with schoolId and
                // userCode, using the same lowercase, MD5 and uppercase steps.
                classsignText = studentClassMethodName  + schoolId+ userCode + appId + "$" + appKey;
                classsignText = Md5Utils.md5Encoding(classsignText.toLowerCase()).toUpperCase();

                QrCreateUrl = UrlConstants.QRCreatStudentUrl + "?method=" + method + "&studentCode=" + userCode + "&studentName=" + Uri.encode(userName) + "&schoolId=" + schoolId + "&appId=" + appId  + "&sign=" + sign+ "&classSign=" + classsignText;
            }
            mWebView.loadUrl(QrCreateUrl);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                // When the WebView has history, identity "1" finishes the activity while other
                // identities step back a page. With no history, back always finishes.
                if (mWebView.canGoBack()) {
                    if(!TextUtils.isEmpty(Constants.USER_IDENTITY)&& "1".equals(Constants.USER_IDENTITY)){
                        activity.finish();
                    }
                    mWebView.goBack();
                } else {
                    activity.finish();
                }
                break;
            case R.id.iv_icon:
                List<UserInfoBean> mlist = new ArrayList<>();
                // Copies the codes into a new list for the popup's adapter. The icon is shown only
                // when this list had entries.
                mlist.addAll(Constants.USER_CODES);
                showPopwindow(mlist);
                break;
            case R.id.tv_do: //绑定孩子
                IntentTool.startActivityBind(this);
                break;

        }
    }

    private void showPopwindow(final List userCodeList) {
        SelectStudentCodePopWindowView selectStudentCodePopWindowView = new SelectStudentCodePopWindowView(QrShowWebviewActivity.this, new SelectStudentCodePopWindowView.OnItemClickListener() {
            @Override
            public void itemClick(Object obj, int position) {
                UserInfoBean userInfoBean= (UserInfoBean) obj;
                if(userInfoBean != null){
                        // The entry whose userCode equals the other_student_code string is a bind
                        // action, not a real code.
                        if (UIUtils.getString(R.string.other_student_code).equals(userInfoBean.userCode)) {
                            //如果点击的是亲子绑定
                            IntentTool.startActivityBind(QrShowWebviewActivity.this);
                        }else {
                            // Stores the chosen code under "selectstudentcode" and keeps the
                            // chosen bean as the current selection.
                            UIUtils.putString("selectstudentcode", userInfoBean.userCode);
                            Constants.SELECT_USERINFO = userInfoBean; //记录当前选中的学员
                            // Rebuilds the screen for the new selection, then tells the login
                            // manager's observers that the data changed.
                            initializeView();
                            UserLoginManager.getInstance().notifyChanged();
                        }

                }
            }
        }, new StudentCodeSelectAdapter(QrShowWebviewActivity.this,userCodeList));
        // Anchors the popup to the user-info row with bottom gravity and zero offsets.
        VdsAgent.showAtLocation(selectStudentCodePopWindowView, userInfoll, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onLogined() {

    }

    @Override
    public void onExited() {

    }

    @Override
    public void onChanged() {
        // Posting makes initializeView run on the UI thread, whichever thread sent the change
        // notice.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                // 重新初始化，判断是否显示绑定
                initializeView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity, so later change notices no longer call back into it.
        UserLoginManager.getInstance().deleteObserver(this);
    }
}
