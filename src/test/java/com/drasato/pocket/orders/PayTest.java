package com.drasato.pocket.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.drasato.xdfpaysdk.external.JaJsOperate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J33: the pay page's goPay fetches pay info, the pay stand-in answers unpaid, and the failure result leads on. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private String orderId;
    private Activity detail;
    private Activity pay;

    @Before
    public void openThePayPageFromTheOrderDetail() {
        Orders.login(Orders.DEMO_PHONE);
        orderId = Orders.signUp("BJGZ001");
        detail = AppTestSupport.start(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
        AppTestSupport.click(detail, R.id.order_detail_btn_pay);
        assertEquals(UrlConstants.PAY_MODE_URL + orderId,
                Orders.nextStarted(detail, WebPayActivity.class).getStringExtra("order_url"));
        pay = AppTestSupport.follow(detail);
        assertEquals(UrlConstants.PAY_MODE_URL + orderId, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void alipayAnswersUnpaidAndTheFailureResultLeadsToOrdersOrBack() {
        page().goPay("", orderId, "13");
        Activity result = payResult();
        assertEquals(1, AppTestSupport.server().orderState(orderId));
        assertEquals("支付失败", text(result, R.id.tv_act_title));
        assertEquals("支付失败", text(result, R.id.tv_pay_staus));
        assertEquals("继续支付", text(result, R.id.tv_finish_or_continue));
        assertEquals("放弃支付", text(result, R.id.tv_to_order_or_do_giveup));

        AppTestSupport.click(result, R.id.tv_finish_or_continue);
        assertTrue(result.isFinishing());
        assertFalse(pay.isFinishing());

        result = AppTestSupport.start(PayResultActivity.class, shadowOf(pay).getNextStartedActivity());
        AppTestSupport.click(result, R.id.tv_to_order_or_do_giveup);
        Intent next = Orders.nextStarted(result, OrderActivity.class);
        assertTrue(next.getBooleanExtra(Constants.ISFROMPAYACTIVITY, false));
        assertTrue(result.isFinishing() && pay.isFinishing() && detail.isFinishing());
        Activity orders = AppTestSupport.follow(result);
        assertEquals(0, ((ViewPager) orders.findViewById(R.id.vp_order)).getCurrentItem());

        AppTestSupport.click(orders, R.id.back);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent home = sent.get(sent.size() - 1);
        assertEquals("gotohome", home.getAction());
        assertTrue(home.getBooleanExtra(Constants.ISFROMPAYACTIVITY, false));
    }

    @Test
    public void anUnknownBankFailsAndATapWithinTenSecondsIsIgnored() {
        JaJsOperate page = page();
        page.goPay("", orderId, "99");
        assertEquals(0, payResult().getIntent().getIntExtra("payResult", -1));

        page.goPay("", orderId, "13");
        AppTestSupport.settle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(0, AppTestSupport.server().orderState(orderId));
    }

    private WebView webView() {
        return (WebView) pay.findViewById(R.id.wv_adver_ui);
    }

    /** The page's PaymentFunction object, as its JavaScript calls it. */
    private JaJsOperate page() {
        return (JaJsOperate) shadowOf(webView()).getJavascriptInterface("PaymentFunction");
    }

    /** Waits for the pay page to open its result screen, then opens it. */
    private Activity payResult() {
        AppTestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Orders.nextStarted(pay, PayResultActivity.class);
        return AppTestSupport.follow(pay);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
