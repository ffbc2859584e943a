/*
 * Tests cancelling an order from its detail screen. A confirm dialog comes first: cancelling it
 * leaves the server's order state as it was. Confirming cancels the order on the server, shows a
 * toast, closes the detail and reloads the order list. Before each test a new order is made on the
 * server for the demo user, and its detail is opened by tapping its row in the order list, so both
 * screens are live. A successful cancel notifies OrderStateManager's observers; one test checks
 * that an observer removing itself while notified does not stop the next one hearing it.
 */
package com.drasato.pocket.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.OrderActivity;
import com.drasato.pocket.manger.OrderStateManager;
import com.drasato.pocket.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order detail's cancel asks first, cancels on the server, and the unfinished list reloads. */
@RunWith(RobolectricTestRunner.class)
public class OrderCancelTest {
    /**
     * orderId is the server's key, used for state lookups and the cancel call.
     */
    private String orderId;
    /**
     * orderNo is the number the list and the detail show.
     */
    private String orderNo;
    private Activity orders;
    private Activity detail;

    @Before
    public void openTheDetailOfANewOrder() {
        Orders.login(Orders.DEMO_PHONE);
        orderId = Orders.signUp("BJXX002");
        // The list shows the order number, not its id, so the number is read from the server's pay
        // page.
        orderNo = Orders.orderNo(orderId);
        orders = AppTestSupport.start(OrderActivity.class, new Intent());
        // Page 0 holds unfinished orders, where the new order appears.
        Orders.tapRow(Orders.list(Orders.page(orders, 0)), orderNo);
        detail = AppTestSupport.follow(orders);
        String shown = Orders.text(detail.findViewById(R.id.ll_order_detail));
        // The shown text is the assertion message, so a failure prints what the detail displayed.
        assertTrue(shown, shown.contains(orderNo) && shown.contains("小学四年级数学同步班"));
    }

    @Test
    public void cancelAsksThenCancelsAndTheListReloads() {
        Dialog ask = askToCancel();
        assertEquals("您确定要取消该订单?", ((TextView) ask.findViewById(R.id.tv_msg_dialog)).getText().toString());
        ask.findViewById(R.id.btn_cancle_dialog).performClick();
        AppTestSupport.settle();
        assertFalse(ask.isShowing());
        // The order keeps state 0, the state a new order has in these tests.
        assertEquals(0, AppTestSupport.server().orderState(orderId));

        // Each askToCancel opens a new dialog; this one is confirmed.
        askToCancel().findViewById(R.id.btn_confirm_dialog).performClick();
        AppTestSupport.settle();
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // After the confirmed cancel the server reports state 5.
        assertEquals(5, AppTestSupport.server().orderState(orderId));
        // Orders.list lays page 0 out again, so the reloaded rows are the ones read.
        assertFalse(Orders.text(Orders.list(Orders.page(orders, 0))).contains(orderNo));
    }

    @Test
    public void aCancelTheServerRefusesShowsItsReasonAndKeepsTheDetail() {
        // Cancelling on the server first makes the app's own cancel be refused; the detail must
        // stay open and show the server's reason.
        Orders.get("/API_Order/orderCancel?accessToken=" + Constants.ACCESS_TOKEN + "&orderId=" + orderId);
        askToCancel().findViewById(R.id.btn_confirm_dialog).performClick();
        AppTestSupport.settle();
        assertEquals("该订单不能取消", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void anObserverLeavingOnTheCancelLetsTheNextOneHearIt() {
        // A one-element array lets the anonymous observer raise the count.
        final int[] heard = {0};
        // This observer removes itself inside its own callback, while observers are being
        // notified.
        OrderStateManager.getInstance().addObserver(new OrderStateManager.OrderStateObserver() {
            public void onOrderCancled() {
                OrderStateManager.getInstance().deleteObserver(this);
            }

            public void onOrderPaySuccessed() {
            }
        });
        OrderStateManager.getInstance().addObserver(new OrderStateManager.OrderStateObserver() {
            public void onOrderCancled() {
                heard[0]++;
            }

            public void onOrderPaySuccessed() {
            }
        });
        askToCancel().findViewById(R.id.btn_confirm_dialog).performClick();
        AppTestSupport.settle();
        // The second observer must still be notified, exactly once.
        assertEquals(1, heard[0]);
    }

    /**
     * Each call taps cancel again and returns the newest dialog, which must be showing.
     */
    private Dialog askToCancel() {
        AppTestSupport.click(detail, R.id.order_detail_btn_cancle);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        return ask;
    }
}
