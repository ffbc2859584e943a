/*
 * Tests paying for an order from its detail screen. The pay button opens WebPayActivity on the
 * pay-mode page for the order. The tests call goPay on the page's JavaScript object directly with
 * a bank code, then check the result screen and the order's state on the server. Order matters in
 * setup: the order is made, the detail started, the pay screen followed, and only then is the
 * JavaScript object read from its WebView. Codes 13 and 99 lead to the failure result, 20 starts
 * the UnionPay plugin screen, and 17 reports through a handler that WeChat is not installed.
 * WXPayEntryActivity is driven separately with a PayResp.
 */
package com.drasato.pocket.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.OrderActivity;
import com.drasato.pocket.activity.OrderDetailActivity;
import com.drasato.pocket.activity.PayResultActivity;
import com.drasato.pocket.activity.WebPayActivity;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.wxapi.WXPayEntryActivity;
import com.drasato.xdfpaysdk.Contants;
import com.drasato.xdfpaysdk.alipay.XdfPayEabc;
import com.drasato.xdfpaysdk.external.JaJsOperate;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pay page's goPay fetches pay info, the pay stand-ins answer unpaid, and the failure result leads on. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Made afresh in setup for every test; the server's order state is read by this id.
     */
    private String orderId;
    private Activity detail;
    private Activity pay;

    @Before
    public void openThePayPageFromTheOrderDetail() {
        Orders.login(Orders.DEMO_PHONE);
        orderId = Orders.signUp("BJGZ001");
        detail = AppTestSupport.start(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
        AppTestSupport.click(detail, R.id.order_detail_btn_pay);
        // The pay button passes PAY_MODE_URL plus the order id as order_url.
        assertEquals(UrlConstants.PAY_MODE_URL + orderId,
                Orders.nextStarted(detail, WebPayActivity.class).getStringExtra("order_url"));
        pay = AppTestSupport.follow(detail);
        // The pay screen loads that address unchanged.
        assertEquals(UrlConstants.PAY_MODE_URL + orderId, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void alipayAnswersUnpaidAndTheFailureResultLeadsToOrdersOrBack() {
        page().goPay("", orderId, "13");
        Activity result = payResult();
        // The server's state moves from 0 to 1 after this goPay, while the result screen still
        // reports failure.
        assertEquals(1, AppTestSupport.server().orderState(orderId));
        assertEquals("支付失败", text(result, R.id.tv_act_title));
        assertEquals("支付失败", text(result, R.id.tv_pay_staus));
        assertEquals("继续支付", text(result, R.id.tv_finish_or_continue));
        assertEquals("放弃支付", text(result, R.id.tv_to_order_or_do_giveup));

        // Continuing only closes the result screen; the pay screen stays.
        AppTestSupport.click(result, R.id.tv_finish_or_continue);
        assertTrue(result.isFinishing());
        assertFalse(pay.isFinishing());

        // A result screen is built again from the pay screen's next started intent, to try the
        // other button.
        result = AppTestSupport.start(PayResultActivity.class, shadowOf(pay).getNextStartedActivity());
        AppTestSupport.click(result, R.id.tv_to_order_or_do_giveup);
        Intent next = Orders.nextStarted(result, OrderActivity.class);
        // Giving up opens the order list flagged as coming from payment, and closes the result,
        // pay and detail screens.
        assertTrue(next.getBooleanExtra(Constants.ISFROMPAYACTIVITY, false));
        assertTrue(result.isFinishing() && pay.isFinishing() && detail.isFinishing());
        Activity orders = AppTestSupport.follow(result);
        // The order list opens on page 0, the unfinished orders.
        assertEquals(0, ((ViewPager) orders.findViewById(R.id.vp_order)).getCurrentItem());

        AppTestSupport.click(orders, R.id.back);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Back on this order list sends a broadcast; the newest one must be gotohome, carrying the
        // same flag.
        Intent home = sent.get(sent.size() - 1);
        assertEquals("gotohome", home.getAction());
        assertTrue(home.getBooleanExtra(Constants.ISFROMPAYACTIVITY, false));
    }

    @Test
    public void anUnknownBankFailsAndATapWithinTenSecondsIsIgnored() {
        JaJsOperate page = page();
        page.goPay("", orderId, "99");
        // Code 99 gives payResult 0; the default of -1 shows that the extra was set.
        assertEquals(0, payResult().getIntent().getIntExtra("payResult", -1));

        // A second goPay right after the first is ignored: nothing starts, and the state stays 0,
        // unlike the first test.
        page.goPay("", orderId, "13");
        AppTestSupport.settle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(0, AppTestSupport.server().orderState(orderId));
    }

    @Test
    public void unionpayReachesItsStandInWithTheOrdersTokenAndTheFailureResultShows() {
        page().goPay("", orderId, "20");
        // The plugin screen is started only after background work, hence the wait.
        AppTestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent plugin = Orders.nextStarted(pay, PayActivity.class);
        // The tn extra is "UP" plus the order number, and serverMode is "00".
        assertEquals("UP" + Orders.orderNo(orderId), plugin.getStringExtra("tn"));
        assertEquals("00", plugin.getStringExtra("serverMode"));
        Activity standIn = AppTestSupport.follow(pay);
        // The plugin's result is passed back to the pay screen as the system would deliver it.
        shadowOf(pay).receiveResult(plugin, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        assertEquals("支付失败", text(payResult(), R.id.tv_pay_staus));
    }

    @Test
    public void weixinPayFetchesThePayOrderAndSaysWeixinIsNotInstalled() {
        List<Integer> sent = new ArrayList<>();
        JaJsOperate page = page();
        // A handler on the main looper records the message codes the page sends, in order.
        page.setMhandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        });
        page.goPay("", orderId, "17");
        AppTestSupport.waitFor(() -> sent.contains(XdfPayEabc.SDK_XDF_PAY_WEIXIN_NOT_INSTALL));
        // Exactly these three messages arrive, in this order.
        assertEquals(Arrays.asList(XdfPayEabc.DIALOG_SHOW, XdfPayEabc.DIALOG_DISMISS, XdfPayEabc.SDK_XDF_PAY_WEIXIN_NOT_INSTALL), sent);
        assertEquals(1, AppTestSupport.server().orderState(orderId));
        assertEquals("wx-pocket-app", Contants.APP_ID);
    }

    @Test
    public void aWeixinPayAnswerOpensTheMatchingResult() {
        // ERR_OK leads to the success result and a user cancel to the failure result.
        assertEquals("支付成功", weixinAnswered(BaseResp.ErrCode.ERR_OK));
        assertEquals("支付失败", weixinAnswered(BaseResp.ErrCode.ERR_USER_CANCEL));
    }

    @Test
    public void anOrderAddressWithoutSchemeLoadsOverHttps() {
        // The scheme and "://" are cut from the pay-mode address before the order id is appended.
        String address = UrlConstants.PAY_MODE_URL.substring(UrlConstants.PAY_MODE_URL.indexOf("://") + 3) + orderId;
        Activity page = AppTestSupport.start(WebPayActivity.class, new Intent().putExtra("order_url", address));
        WebView web = (WebView) page.findViewById(R.id.wv_adver_ui);
        assertEquals("https://" + address, shadowOf(web).getLastLoadedUrl());
    }

    /** WeChat's pay answer handed to the pay entry screen; the result it shows. */
    private static String weixinAnswered(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // weChatAnswers hands the PayResp to WXPayEntryActivity.
        Activity entry = AppTestSupport.weChatAnswers(resp, WXPayEntryActivity.class);
        // The entry screen finishes itself once it has started the result screen.
        assertTrue(entry.isFinishing());
        Orders.nextStarted(entry, PayResultActivity.class);
        return text(AppTestSupport.follow(entry), R.id.tv_pay_staus);
    }

    private WebView webView() {
        return (WebView) pay.findViewById(R.id.wv_adver_ui);
    }

    /** The page's PaymentFunction object, as its JavaScript calls it. */
    private JaJsOperate page() {
        // PaymentFunction is the name the pay screen registers this object under for its
        // JavaScript.
        return (JaJsOperate) shadowOf(webView()).getJavascriptInterface("PaymentFunction");
    }

    /** Waits for the pay page to open its result screen, then opens it. */
    private Activity payResult() {
        // The result screen is started only after background work, so the test waits for it to be
        // started.
        AppTestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // nextStarted only peeks, so follow can still start the result screen from the same
        // intent.
        Orders.nextStarted(pay, PayResultActivity.class);
        return AppTestSupport.follow(pay);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
