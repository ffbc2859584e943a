/*
 * A JavaScript-bridge WebView that sets itself up when it is built and passes page events on to a
 * fragment attached later. initWebView sets the user agent, caching, zoom and file-access rules.
 * It then installs a WebViewClient and a WebChromeClient whose callbacks read the fragment field
 * each time they run, so title, progress and title-hiding only reach a CommonWebViewFragment after
 * bindFragment has stored it. bindFragment also creates the CommonWebViewAction that registers the
 * bridge handlers and the login observer, and onDestroy releases that action. Scroll changes go to
 * an optional callback.
 */
package com.drasato.pocket.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.growingio.android.sdk.agent.VdsAgent;
import com.drasato.pocket.fragment.CommonWebViewFragment;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.utils.UrlIntercept;

public class CommonWebView extends BridgeWebView {


    /**
     * Receives the new and the previous horizontal and vertical scroll offsets after each scroll
     * change.
     */
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    /**
     * Host fragment. It is null until bindFragment runs, and until then the fragment-specific
     * branches in both clients do nothing.
     */
    private Fragment fragment;
    private CommonWebViewAction action;

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initWebView();
    }

    public CommonWebView(Context context) {
        super(context);
        this.context = context;
        initWebView();
    }

    /**
     * Re-runs initWebView, then creates the action object that registers the JS handlers on this
     * view and subscribes to login changes. Each call creates a new action, and onDestroy releases
     * only the latest one.
     */
    public void bindFragment(Fragment fragment) {
        this.fragment = fragment;
        initWebView();
        action = new CommonWebViewAction(fragment, this);
    }

    /**
     * Every constructor sets this before initWebView runs. The URL handler uses it for
     * interception and to finish the hosting Activity.
     */
    private Context context;

    private void initWebView() {
        try {
            WebSettings settings = getSettings();
            //设置ua
            String ua = settings.getUserAgentString() + ";xdfpay/com.drasato.pocket;ZSXDF/Android;ZSXDF_"
                    + UIUtils.getVersionName() + ";";
            // Appends app identifiers and the app version name to the platform user agent, so
            // pages loaded here send them with each request.
            settings.setUserAgentString(ua);
            settings.setUseWideViewPort(true);
            settings.setDomStorageEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setDefaultTextEncodingName("utf-8");
            // No-cache mode together with a disabled app cache makes every load go to the network.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Pages opened from file URLs may not read other files or other origins. These setters
            // exist from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }


            // Bridge messages sent without a registered handler name go to this default handler.
            setDefaultHandler(new DefaultHandler());
            setWebViewClient(new BridgeWebViewClient(this) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The interceptor may return a rewritten URL, or an empty one to mean it has
                    // handled the navigation itself.
                    url = UrlIntercept.interceptUrl(context, url, true);
                    if (TextUtils.isEmpty(url)) {
                        // 拦截后无目标地址：没有可返回的页面时关闭当前页
                        try {
                            // The Activity is finished only when there is no history to go back
                            // to, the last touch hit no known element, and the context really is
                            // an Activity. Any exception here is swallowed, and the navigation is
                            // still cancelled.
                            if (!canGoBack() && getHitTestResult() != null && getHitTestResult().getType() == HitTestResult.UNKNOWN_TYPE && context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        } catch (Exception e) {
                        }
                        // Returning true stops the WebView from loading the original URL.
                        return true;
                    }

                    // A non-empty result, possibly rewritten, goes to the bridge client's own URL
                    // handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favion) {
                    // Pages under the H5_BM_HOST prefix hide the native title bar, but only when a
                    // CommonWebViewFragment hosts this view.
                    if (url.startsWith(UrlConstants.H5_BM_HOST) && fragment instanceof CommonWebViewFragment) {
                        ((CommonWebViewFragment) fragment).hidePageTitle();
                    }
                    super.onPageStarted(view, url, favion);
                }


            });

            WebChromeClient webChromeClient=new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The progress value, from 0 to 100, drives the fragment's progress display.
                    if (fragment instanceof CommonWebViewFragment) {
                        ((CommonWebViewFragment) fragment).onProgressChanged(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }


                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Returning true marks console messages as handled, so the WebView does not
                    // log them itself.
                    return true;
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The native title follows the document title, and is set after the base class
                    // has run.
                    if (fragment instanceof CommonWebViewFragment) {
                        ((CommonWebViewFragment) fragment).setPageTitle(title);
                    }
                }

            };
            if(!(this instanceof WebView)) {

                setWebChromeClient(webChromeClient);

            }else {
                VdsAgent.setWebChromeClient(this,webChromeClient);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21, HTTPS pages may not load HTTP subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

        } catch (Exception e) {
            // A failure during setup is only printed. Every step after the failing one is skipped.
            e.printStackTrace();
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }


    public void setOnScrollChangedCallback(
            final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }


    /**
     * The callback runs after the base implementation and gets the new offsets first. Nothing
     * happens when no callback is set.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }


    /**
     * Unregisters the login observer held by the action. Without an earlier bindFragment there is
     * nothing to release.
     */
    public void onDestroy() {
        if (action != null) {
            action.onDestroy();
        }
    }
}
