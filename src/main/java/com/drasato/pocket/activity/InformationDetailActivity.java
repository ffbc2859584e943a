/*
 * Shows one article, identified by the "aid" intent extra, in a web view and lets the user
 * bookmark or share it. A stored JSON copy is rendered first if present. A background fetch then
 * replaces the model and re-renders it through updateUi in a runnable posted with UIUtils.post.
 * When a user id is set, a second background request asks whether the article is already
 * bookmarked. The add, cancel and check tasks set the bookmark state in isFav and id, and isFav
 * decides which request the next tap sends. After each page load, injected script constrains image
 * and table widths and reports every image URL to a JavaScript bridge, so tapping an image opens
 * the preview.
 */
package com.drasato.pocket.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gensee.player.event.ShareEvent;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.drasato.pocket.R;
import com.drasato.pocket.fragment.MeFragment;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.ArticleDetailModel;
import com.drasato.pocket.model.ArticleModel;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.StatusBarUtil;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.utils.UrlIntercept;
import com.drasato.pocket.view.CommonWebView;
import com.drasato.pocket.view.LoadingDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class InformationDetailActivity extends BaseActivity implements View.OnClickListener, UserLoginManager.LoginStatObserver {

    /**
     * Key prefix for the stored copy of an article; the full key is this prefix plus aid, so aid
     * "123" is stored under "InformationDetailActivity123".
     */
    private static String INFORMATION_SP = InformationDetailActivity.class.getSimpleName();
    private LoadingDialog mLoadingDialog;
    /**
     * Starts as the intent extra but is overwritten by updateUi when a body-less article redirects
     * to another article, so later requests and the stored key use the new value.
     */
    private String aid;
    private ImageView mBackImg;
    private CommonWebView mWebView;
    private RelativeLayout mCollect;
    private RelativeLayout mShare;
    private ImageView mCollectImg;
    private ImageView mShareImg;
    private ArticleModel model;
    /**
     * True once the add or check request succeeds, and false after a cancel; onClick reads it to
     * choose between adding and cancelling.
     */
    private boolean isFav;
    /**
     * Bookmark record id returned in the data field by the add or check request; the cancel
     * request sends it, and a successful cancel sets it back to null.
     */
    private String id;
    /**
     * Kept as a field so addImageClickListner can clear its URL list before each page load
     * registers its images again.
     */
    private JavaScriptInterface mImageListener;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_information_detail);
    }

    /**
     * Registers this activity as a login observer, which onDestroy removes again. It then binds
     * the views and installs the web client and the JavaScript bridge before any content is
     * loaded.
     */
    @Override
    protected void initializeView() {
        aid = getIntent().getStringExtra("aid");
        UserLoginManager.getInstance().addObserver(this);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this, StatusBarUtil.StatusBarLightMode(this));
        mLoadingDialog = new LoadingDialog(this);
        mBackImg = (ImageView) findViewById(R.id.activity_information_detail_back_img);
        mWebView = (CommonWebView) findViewById(R.id.activity_information_detail_webview);
        mCollect = (RelativeLayout) findViewById(R.id.activity_information_detail_collect_container);
        mShare = (RelativeLayout) findViewById(R.id.activity_information_detail_share_container);
        mCollectImg = (ImageView) findViewById(R.id.activity_information_detail_collect_img);
        mShareImg = (ImageView) findViewById(R.id.activity_information_detail_share_img);
        registListener();
        mWebView.setWebViewClient(new MyWebViewClient());
        mImageListener = new JavaScriptInterface(this);
        // The bridge name must match the window.imagelistner calls in the script injected by
        // addImageClickListner.
        mWebView.addJavascriptInterface(mImageListener, "imagelistner");
        // If a stored copy parses, model is already set here, and initializeData then skips the
        // loading dialog.
        setCacheData();
    }

    /**
     * Reads the stored JSON for the current aid and renders it at once. A parse error is
     * swallowed, so model stays null and the network load shows the dialog instead.
     */
    private void setCacheData() {
        if (!TextUtils.isEmpty(UIUtils.getString(INFORMATION_SP + aid))) {
            try {
                model = JSON.parseObject(UIUtils.getString(INFORMATION_SP + aid), ArticleModel.class);
                if (model != null) {
                    updateUi();
                }
            } catch (Exception e) {

            }
        }
    }

    private void registListener() {
        mBackImg.setOnClickListener(this);
        mCollect.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    /**
     * Does nothing when aid is empty. The article request always runs, while the bookmark check
     * runs only when Constants.USER_ID is non-empty.
     */
    @Override
    protected void initializeData() {
        if (!TextUtils.isEmpty(aid)) {
            if (model==null){
                LoadingDialogUtils.showDialog(this, mLoadingDialog, true);
            }
            ThreadManager.getLongPool().execute(new GetDataTask());
            if (!TextUtils.isEmpty(Constants.USER_ID)) {
                ThreadManager.getLongPool().execute(new GetFavTask());
            }
        }
    }

    /**
     * Tapping the bookmark icon while logged in sends an add or a cancel request depending on
     * isFav. Without a user id it opens login instead, and onLogined then sends the add request.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.activity_information_detail_back_img:
                finish();
                break;
            case R.id.activity_information_detail_collect_container:
                if (!TextUtils.isEmpty(Constants.USER_ID)) {
                    if (isFav) {
                        ThreadManager.getLongPool().execute(new CancleFavTask());
                    } else {
                        ThreadManager.getLongPool().execute(new AddFavTask());
                    }
                } else {
                    MeFragment.clickPostion = -1;
                    IntentTool.startActivityLogin(this);
                }
                break;
            case R.id.activity_information_detail_share_container:
                // Posts a share event on the EventBus. The title falls back to a fixed text when
                // no model or no title is present, and the link carries the selected city Id and
                // the current aid.
                ShareEvent shareItem = new ShareEvent();
                if (model != null && !TextUtils.isEmpty(model.title)) {
                    shareItem.setTitle(model.title);
                } else {
                    shareItem.setTitle("教育头条");
                }
                shareItem.setActionUrl(UrlConstants.CHANGE_HOST + "/appweb/information/informaArticle.html?cityId=" + UserInfoManager.getInstance().getSelectedCityInfo().Id + "&aid=" + aid);
                shareItem.setDescription("200万篇干货学习资讯，尽在示例教育头条");
                EventBus.getDefault().post(shareItem);
                break;
        }
    }

    /**
     * Sends an add request straight away for the current aid on any login reported while this
     * activity observes, without consulting isFav.
     */
    @Override
    public void onLogined() {
        ThreadManager.getLongPool().execute(new AddFavTask());
    }

    @Override
    public void onExited() {

    }

    @Override
    public void onChanged() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserLoginManager.getInstance().deleteObserver(this);
    }

    /**
     * Cancels the bookmark by the stored record id. The loading dialog is dismissed whatever the
     * outcome, but state and icon change only when the response reports success.
     */
    private class CancleFavTask implements Runnable {

        @Override
        public void run() {
            InformationRequest request = new InformationRequest();
            request.id = id;
            request.userId = Constants.USER_ID;
            final ArticleDetailModel dataModel = HttpsUtil.doPostNotEntrypt(UrlConstants.CANCLE_ZIXUN, request, ArticleDetailModel.class);
            LoadingDialogUtils.showDialog(InformationDetailActivity.this, mLoadingDialog, false);
            if (dataModel != null && dataModel.result) {
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        isFav = false;
                        id = null;
                        mCollectImg.setImageResource(R.mipmap.collect);
                        showToast("取消收藏成功");
                    }
                });
            }
        }
    }

    /**
     * Sends the aid plus the title, source, date and cover of the loaded article (those fields
     * stay null if model is null). On success it stores the returned record id so a later cancel
     * can use it.
     */
    private class AddFavTask implements Runnable {

        @Override
        public void run() {
            InformationRequest request = new InformationRequest();
            request.aid = aid;
            request.userId = Constants.USER_ID;
            if (model!=null){
                request.source=model.source;
                request.pubdate=model.pubdate;
                request.title=model.title;
                request.litpic=model.litpic;
            }
            final ArticleDetailModel dataModel = HttpsUtil.doPostNotEntrypt(UrlConstants.ADD_NEWS_FAV, request, ArticleDetailModel.class);
            LoadingDialogUtils.showDialog(InformationDetailActivity.this, mLoadingDialog, false);
            if (dataModel != null && dataModel.result) {
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        isFav = true;
                        id = dataModel.data;
                        mCollectImg.setImageResource(R.mipmap.collect_select);
                        showToast("收藏成功");
                    }
                });
            }
        }
    }

    private class GetFavTask implements Runnable {

        @Override
        public void run() {
            getFavTask();
        }
    }

    private class GetDataTask implements Runnable {

        @Override
        public void run() {
            getDataTask();
        }
    }

    /**
     * Caps every image at the page width with automatic height and stretches tables to full width,
     * so wide content does not scroll sideways.
     */
    private void imgReset() {
        mWebView.loadUrl("javascript:(function(){" +
                "var obji = document.getElementsByTagName('img'); for(var i=0;i<obji.length;i++)  {var img = obji[i];       img.style.maxWidth = '100%';" +
                " img.style.height = 'auto'; }" +
                "var objt = document.getElementsByTagName('table'); for(var i=0;i<objt.length;i++)  {var table = objt[i];" +
                "       table.style.width = '100%'; img.style.height = 'auto'; table.style.marginLeft = '0'; }" +
                "})()");
    }

    private void addImageClickListner() {
        // Each img src is first registered with the Java side in document order, then given a
        // click handler. That way openImage can find an index into the full list. The list of an
        // earlier load (the cached copy) is dropped first, so each image is listed once.
        mImageListener.urls.clear();
        mWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{ " +
                "window.imagelistner.addImageUrl(objs[i].src);" +
                "      objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "  }" +
                "})()");
    }

    /**
     * Shows a short toast centered on screen and passes it to the analytics agent, which displays
     * it.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(InformationDetailActivity.this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        VdsAgent.showToast(toast);
    }


    /**
     * Static, so it holds no reference to the activity beyond the context given. Its URL list is
     * filled from page script in document order.
     */
    public static class JavaScriptInterface {

        private Context context;
        public JavaScriptInterface(Context context) {
            this.context = context;
        }

        private ArrayList<String> urls = new ArrayList<String>();

        /**
         * Called from page script with the tapped image's src. It opens the preview with the whole
         * list and the index of the matching entry; a src not in the list does nothing.
         */
        @JavascriptInterface
        public void openImage(String img) {
            if (urls.size() > 0) {
                for (int i = 0; i < urls.size(); i++) {
                    if (img.equals(urls.get(i))) {
                        IntentTool.startActivityPreview(context, urls, i);
                    }
                }
            }
        }

        @JavascriptInterface
        public void addImageUrl(String img) {
            urls.add(img);
        }
    }


    /**
     * onPageFinished fires for every load, both the stored copy and the fresh render, so images
     * are resized and registered after each one.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            imgReset();
            addImageClickListner();
        }

        /**
         * Always returns true, so the web view never navigates by itself. A link is opened in
         * CommonWebViewActivity only when UrlIntercept maps it to a non-empty URL; otherwise the
         * tap is ignored.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String interceptedUrl = UrlIntercept.interceptUrl(InformationDetailActivity.this, url);
            if (!TextUtils.isEmpty(interceptedUrl)) {
                CommonWebViewActivity.start(InformationDetailActivity.this, interceptedUrl);
            }
            return true;
        }

    }

    /**
     * Request body shared by all four requests. Each caller fills only the fields it needs and
     * leaves the rest null.
     */
    private class InformationRequest {
        public String source;
        public String aid;
        public String userId;
        public String pubdate;
        public String title;
        public String litpic;
        public String id;
    }

    /**
     * A successful response means the article is bookmarked, and its data field is the record id
     * later used for cancelling. Any other response leaves isFav false.
     */
    private void getFavTask() {
        InformationRequest request = new InformationRequest();
        request.aid = aid;
        request.userId = Constants.USER_ID;
        final ArticleDetailModel dataModel = HttpsUtil.doPostNotEntrypt(UrlConstants.ZIXUN_IS_FAV, request, ArticleDetailModel.class);
        LoadingDialogUtils.showDialog(this, mLoadingDialog, false);
        if (dataModel != null && dataModel.result) {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    id = dataModel.data;
                    isFav = true;
                    mCollectImg.setImageResource(R.mipmap.collect_select);
                }
            });
        }
    }


    /**
     * Takes the first article of the response as the new model. If the article list is null or
     * empty, model keeps its earlier value, which may be the stored copy, and is rendered again.
     */
    private void getDataTask() {
        InformationRequest request = new InformationRequest();
        request.aid = aid;
        final ArticleDetailModel dataModel = HttpsUtil.doPostNotEntrypt(UrlConstants.GET_ARTICLE_BYID, request, ArticleDetailModel.class);
        if (dataModel != null && dataModel.result) {
            if (dataModel.dataList.article!=null&&dataModel.dataList.article.size()>0){
                model=dataModel.dataList.article.get(0);
            }
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            });
        }
    }

    /**
     * Either follows a redirect to another article or builds a full HTML page from the model and
     * loads it. The dialog is dismissed at the end, and also when model is null.
     */
    private void updateUi() {
        if (model != null) {
            // An article with no body but with a redirect URL is not rendered. If the redirect
            // names another article (prefix + channel/aid.html), that article is loaded instead.
            if (TextUtils.isEmpty(model.body) && !TextUtils.isEmpty(model.redirecturl)) {
                String url = model.redirecturl;
                String[] heads = {"https://m.", "http://m.", "https://", "http://"};
                for (String head : heads) {
                    if (url.startsWith(head)) {
                        url = url.substring(head.length(), url.length());
                    }
                }
                for (int i = 0; i < UrlIntercept.interceptUrls.length; i++) {
                    if (url.startsWith(UrlIntercept.interceptUrls[i]) && url.contains(".html")) {
                        // With a matching prefix, if the rest is "news/456.html", path is
                        // "news/456", it splits into two parts, and aid becomes "456".
                        String path = url.substring(UrlIntercept.interceptUrls[i].length(), url.indexOf(".html"));
                        if (path.split("/").length < 2) {
                            return;
                        }
                        aid = path.split("/")[1];
                        LoadingDialogUtils.showDialog(this, mLoadingDialog, true);
                        ThreadManager.getLongPool().execute(new GetDataTask());
                        break;
                    }

                }
                // Returns without rendering or dismissing the dialog. If no prefix matched,
                // nothing new is loaded.
                return;
            }
            // Stores the article under the current aid so setCacheData can show it at once on the
            // next visit.
            UIUtils.putString(INFORMATION_SP + aid, JSON.toJSONString(model));
            String sourceCss = "";
            String source = "";
            // The source line falls back to text_custom. Spaces are removed, any tags are
            // stripped, and the result is HTML-encoded before it goes into the page.
            if (!TextUtils.isEmpty(model.source)) {
                source = model.source.replace(" ", "");
            }
            else if (!TextUtils.isEmpty(model.text_custom)){
                source = model.text_custom.replace(" ", "");
            }
            if (source.contains("<") && source.contains(">")) {
                source = stripTags(source);
            }
            if (!TextUtils.isEmpty(source)) {
                sourceCss += "<span style='color:#999999;font-size:13px;'>" + TextUtils.htmlEncode(source) + "</span>";
            }
            // pubdate must be numeric seconds; it is multiplied by 1000 for milliseconds, so
            // "1500000000" becomes 1500000000000.
            if (!TextUtils.isEmpty(model.pubdate)) {
                sourceCss += "<span style='color:#999999;font-size:13px;'>&nbsp&nbsp&nbsp&nbsp&nbsp" +
                        TimeUtils.getDateFormat1(null, Long.valueOf(model.pubdate) * 1000) + "</span>";
            }

            // The title is encoded, followed by the source and date line and a divider, while
            // model.body is inserted as raw HTML.
            String urlData = "";
            urlData += "<html>";
            urlData += "<head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no'/></head>";
            urlData += "<body style='background:#fff;margin-top:0px;margin-right:0px;margin-bottom:0px;margin-left:0px;width:100%;'>" +
                    "<div style='margin-left:15px;margin-right:15px;margin-top:15px;font-family:Helvetica Neue,Helvetica,STHeiTi," +
                    "Arial,Microsoft YaHei,sans-serif;font-size:20px;color:#222222;font-weight:bold;'>" + TextUtils.htmlEncode(String.valueOf(model.title)) + "</div>" +
                    "<div style='margin-left:15px;margin-right:15px;margin-top:10px;font-family:Helvetica Neue,Helvetica,STHeiTi," +
                    "Arial,Microsoft YaHei,sans-serif;font-weight:normal;'>" + sourceCss + "</div>" +
                    "<div style='height:0px;background:#dbdbdb;margin:15px 0 15px 0;'></div><div style='margin-left:15px;margin-right:15px;margin-top:15px;'>" + model.body + "</div>" +
                    "</body>";
            urlData += "</html>";

            // Loading with an about:blank base URL means relative links in the body have no host
            // to resolve against.
            mWebView.loadDataWithBaseURL("about:blank", urlData, "text/html", "utf-8", null);
        }
        LoadingDialogUtils.showDialog(this, mLoadingDialog, false);
    }

    // Strips HTML tags from the source text, one tag per call
    private String stripTags(String source) {
        // Stops when there is no "<" or no ">" after the first "<"; for example, "a<b" is returned
        // unchanged.
        if (source.contains("<") && source.indexOf(">", source.indexOf("<")) != -1) {
            // The first "<" through the next ">" after it is cut out, and replace removes every
            // copy of that exact tag. For example, "a<b>c</b>" becomes "ac" after two calls.
            String str = source.substring(source.indexOf("<"), source.indexOf(">", source.indexOf("<")) + 1);
            source = source.replace(str, "");
            source = stripTags(source);
        }
        return source;
    }


}
