/*
 * Hosts a payment page in a WebView and turns each payment outcome into a move to the pay-result
 * screen. initializeView sets up the WebView and the payment SDK's static settings. It then
 * registers a JavaScript bridge named PaymentFunction that posts to mHandlerPay, and loads the
 * order URL from the launching intent only if it is on the pay server's host. Results arrive
 * either as messages from the bridge or through onActivityResult from a launched payment activity.
 * Both paths end in forwardToPayResult, which hides the waiting dialog, reports success to
 * OrderStateManager and opens the result screen.
 */
package com.drasato.pocket.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.uppay.PayActivity;
import com.drasato.pocket.R;
import com.drasato.pocket.manger.OrderStateManager;
import com.drasato.pocket.utils.AppManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.IntentTool;
import com.drasato.pocket.utils.LoadingDialogUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;
import com.drasato.xdfpaysdk.Contants;
import com.drasato.xdfpaysdk.alipay.PayResult;
import com.drasato.xdfpaysdk.external.JaJsOperate;
import com.drasato.xdfpaysdk.util.Logs;

public class WebPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private LinearLayout ll_loading;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private LoadingDialog mLoadingDialog;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Receives the messages that the JS bridge posts once setMhandler below links it here. 666 and
	 * 667 show and hide the waiting dialog, and 3, 4 and 5 go straight to the failure result.
	 * Message 1 carries a result string in msg.obj, which PayResult parses into a status code.
	 */
	private Handler mHandlerPay = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 弹出加载框
			case 666:
				Log.i("steve", "显示支付等待dialog.");
				LoadingDialogUtils.showDialog(WebPayActivity.this, mLoadingDialog, true);
				break;
			// 取消加载框
			case 667:
				Log.i("steve", "关闭支付等待dialog.");
				LoadingDialogUtils.showDialog(WebPayActivity.this, mLoadingDialog, false);
				break;

			case 5:
				forwardToPayResult(0);
				break;
			case 4:
				forwardToPayResult(0);
				break;
			case 3:
				forwardToPayResult(0);
				break;

			case 1:
				PayResult payResult = new PayResult((String) msg.obj);

				// Only 9000 opens the success result. 8000 and 6001 only show a toast and leave
				// the user on the page. Every other status, including 4000, 6002 and unknown
				// codes, opens the failure result.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					forwardToPayResult(1);

				} else {

					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(WebPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

						if (TextUtils.equals(resultStatus, "4000")) {
							forwardToPayResult(0);
						} else {
							if (TextUtils.equals(resultStatus, "6001")) {
								Toast.makeText(WebPayActivity.this, "用户中途取消", Toast.LENGTH_SHORT).show();
							} else {
								if (TextUtils.equals(resultStatus, "6002")) {

									forwardToPayResult(0);
								} else {
									forwardToPayResult(0);
								}
							}
						}
					}
				}

				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.pay_web_activity);
	}

	@Override
	protected void initializeView() {
		AppManager.getAppManager().addActivity(this);
		mLoadingDialog=new LoadingDialog(this);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_adver_ui);
		tv_title = (TextView) findViewById(R.id.tv_act_title);
		mWebView = (WebView) findViewById(R.id.wv_adver_ui);
		tv_title.setText("订单支付");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				tv_title.setText(title);
			};

			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden once loading reaches 100 and shown again with the current
				// value for any lower figure, so a new navigation brings it back.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			// 网页加载开始时调用，显示加载提示旋转器
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ll_loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			// 网页加载结束时调用，隐藏加载提示旋转器
			public void onPageFinished(WebView view, String url) {
				ll_loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		// 下载
		mWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled inside the WebView; the URL goes to whatever app
				// resolves an ACTION_VIEW intent for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// 隐藏滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		// 禁止WEBVIEW滑动
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only move events are consumed, which stops the page from scrolling; down and up
				// events still reach the WebView, so taps and links keep working.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});

		// 设置WEBVIEW属性
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be on for page scripts to call the PaymentFunction bridge registered
		// below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);

		String userAgent = webSettings.getUserAgentString();
		// Appends app markers and the app's version name to the default user agent, so every
		// request from this WebView carries them.
		webSettings.setUserAgentString(userAgent + ";xdfpay/com.drasato.pocket;ZSXDF/Android;ZSXDF_" + UIUtils.getVersionName() + ";");

		Logs.isLog = true;
		String formalHttpUrl = UrlConstants.PAY_GETTOKEN_URL;
		String timeSpan = "GetToken";
		// These static SDK settings are filled in before the bridge object is created and
		// registered below.
		Contants.initUrlConfigable(formalHttpUrl, timeSpan);

		String appId = "YOUR_APP_ID";
		Contants.setAppId(appId);

		String access_token = Constants.ACCESS_TOKEN;
		Contants.setAccessToken(access_token);
		String appWho = "zsxdf";
		Contants.setAppWho(appWho);

		String ServerLevel = "PROD";

		String unionFlag = "";
		// ServerLevel is fixed to PROD, so unionFlag always ends up as 00; TEST would select 01.
		if (ServerLevel.equals("TEST")) {
			unionFlag = "01";
		} else {
			unionFlag = "00";
		}

		JaJsOperate jaJsOperate = new JaJsOperate(this, mWebView, PayActivity.class, unionFlag);
		// flag选择后台级别, "00"为生产环境,"01"为测试环境
		jaJsOperate.setPayForUnions(PayActivity.class, "", "", unionFlag);
		jaJsOperate.setMhandler(mHandlerPay);
		// Page scripts reach the bridge under the name PaymentFunction, and the bridge reports
		// back through mHandlerPay.
		mWebView.addJavascriptInterface(jaJsOperate, "PaymentFunction");

		String order_url = getIntent().getStringExtra("order_url");

		if (!order_url.contains("http")) {
			order_url = "https://" + order_url;
		}
		// 支付接口持有访问令牌，只加载本应用支付服务器上的页面
		Uri orderUri = Uri.parse(order_url);
		Uri payUri = Uri.parse(UrlConstants.PAY_MODE_URL);
		// The page loads only when its host and port match PAY_MODE_URL and its scheme is https or
		// the pay URL's own scheme. Any other URL closes the activity before anything is loaded.
		if (!payUri.getAuthority().equalsIgnoreCase(orderUri.getAuthority())
				|| !("https".equalsIgnoreCase(orderUri.getScheme()) || payUri.getScheme().equalsIgnoreCase(orderUri.getScheme()))) {
			finish();
			return;
		}
		mWebView.loadUrl(order_url);
	}

	@Override
	protected void initializeData() {

	}

	@Override
	public void onClick(View v) {

		// The back image is the only view registered with this listener, so any click here closes
		// the page.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// str stays empty when no Intent comes back, which skips every branch below.
		String str = "";
		if (data != null) {
			str = data.getExtras().getString("pay_result");
		}
		if (!TextUtils.isEmpty(str)) {
			// Either the word or the numeric code is accepted: success or 0 opens the success
			// result, fail or -1 the failure result, cancel or -2 only shows a toast; any other
			// value does nothing.
			if (str.equalsIgnoreCase("success") || str.equalsIgnoreCase("0")) {
				forwardToPayResult(1);
			} else if (str.equalsIgnoreCase("fail") || str.equalsIgnoreCase("-1")) {
				forwardToPayResult(0);
				closeDialog();

			} else if (str.equalsIgnoreCase("cancel") || str.equalsIgnoreCase("-2")) {
				Toast.makeText(this, "你已取消了本次订单的支付！ ", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void closeDialog() {
	}

	/**
	 * 
	 * @Title: forwardToPayResult
	 * @Description: 支付结果
	 * @param paystatus
	 */
	private void forwardToPayResult(int paystatus) {
		//隐藏dialog
		LoadingDialogUtils.showDialog(this, mLoadingDialog, false);

		// Only a status of 1 is reported to OrderStateManager as a paid order; any other value
		// still opens the result screen with that status.
		if (paystatus == 1) {
			OrderStateManager.getInstance().notifyOrderPaySuccessed();

		}

		IntentTool.startActivityPayResult(this, paystatus);

	}


}
