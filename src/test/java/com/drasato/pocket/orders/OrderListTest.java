/*
 * Tests the order list opened from the me tab. Page 0 lists unfinished orders and page 1 finished
 * ones; a pull-down refresh brings in orders made on the server since, and a tapped row opens the
 * detail for its order id. A user without orders sees the empty view on both pages. Orders.signUp
 * and cancels sent with Orders.get change the server directly, so the app sees them only after it
 * reloads. The last test watches ThreadManager's long pool to know the refresh task has finished,
 * then lays the list out before its answer is applied and checks the final rows.
 */
package com.drasato.pocket.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.OrderActivity;
import com.drasato.pocket.activity.OrderDetailActivity;
import com.drasato.pocket.manger.ThreadManager;
import com.drasato.pocket.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/** The order list from the me tab, its two tabs, refresh, and a row opening the detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Test
    public void listsUnfinishedAndFinishedOrdersRefreshesAndOpensDetail() {
        // The demo user has a finished order on the server before any new one is made.
        Orders.login(Orders.DEMO_PHONE);
        String first = Orders.signUp("BJXX004");
        // fromMeTab clears cached fragments, so the main screen and its tabs are built afresh.
        Activity orders = Orders.fromMeTab();
        assertEquals("我的订单", ((TextView) orders.findViewById(R.id.tv_act_title)).getText().toString());

        String unfinished = Orders.text(Orders.list(Orders.page(orders, 0)));
        assertTrue(unfinished, unfinished.contains("小学三年级英语启蒙班"));
        assertTrue(unfinished, unfinished.contains("状态: 未支付"));
        // The finished order's number must appear only on page 1.
        assertFalse(unfinished, unfinished.contains("BM2026082000007"));
        String finished = Orders.text(Orders.list(Orders.page(orders, 1)));
        assertTrue(finished, finished.contains("订单号 BM2026082000007"));
        assertTrue(finished, finished.contains("状态: 订单交易成功"));
        assertTrue(finished, finished.contains("小学五年级英语阅读班"));

        // a new order made elsewhere shows after a pull-down on the unfinished tab
        Orders.signUp("BJGZ002");
        ExpandableListView list = Orders.list(Orders.page(orders, 0));
        // The pull-to-refresh wrapper is the list's parent, so the drag gesture goes to it.
        pullDown((View) list.getParent());
        // The list is fetched again so it is measured and laid out with the refreshed rows.
        list = Orders.list(Orders.page(orders, 0));
        assertTrue(Orders.text(list).contains("高二数学导数提高班"));

        Orders.tapRow(list, "小学三年级英语启蒙班");
        // nextStarted only peeks, so follow below can still start the detail from the same intent.
        Intent detail = Orders.nextStarted(orders, OrderDetailActivity.class);
        // The row's orderId extra is the id of the first order made.
        assertEquals(first, detail.getStringExtra("orderId"));
        Activity shown = AppTestSupport.follow(orders);
        assertTrue(Orders.text(shown.findViewById(R.id.ll_order_detail)).contains("小学三年级英语启蒙班"));
    }

    @Test
    public void aUserWithoutOrdersSeesTheEmptyViewOnBothTabs() {
        // A new phone makes a new account, which has no orders.
        Orders.login("13700000001");
        Activity orders = AppTestSupport.start(OrderActivity.class, new Intent());
        for (int page = 0; page < 2; page++) {
            View shown = Orders.page(orders, page);
            assertEquals("page " + page, View.VISIBLE, shown.findViewById(R.id.ll_no_order).getVisibility());
            // Neither page's list shows any text.
            assertEquals("", Orders.text(Orders.list(shown)));
        }
    }

    @Test
    public void aShorterListFromARefreshReachesTheRowsOnlyWithTheirRedraw() throws Exception {
        Orders.login("13700000002");
        // Three orders are made; the two with index 1 and 2 are then cancelled on the server,
        // leaving one unfinished.
        String[] ids = {Orders.signUp("BJXX004"), Orders.signUp("BJGZ002"), Orders.signUp("BJXX002")};
        Activity orders = Orders.fromMeTab();
        ExpandableListView list = Orders.list(Orders.page(orders, 0));
        for (int i = 1; i < 3; i++) {
            Orders.get("/API_Order/orderCancel?accessToken=" + Constants.ACCESS_TOKEN + "&orderId=" + ids[i]);
        }
        // The pool's completed count is read before the refresh, so any rise means a background
        // task has finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.getLongPool();
        long done = pool.getCompletedTaskCount();
        ((PullToRefreshBase<?>) list.getParent()).setRefreshing();
        // Idling the main looper runs the refresh start queued on the main thread.
        ShadowLooper.idleMainLooper();
        // Up to 1500 waits of 10 ms, about 15 seconds, and the loop ends as soon as the count
        // rises.
        for (int i = 0; i < 1500 && pool.getCompletedTaskCount() == done; i++) {
            Thread.sleep(10);
        }
        // the answer is in but not yet on screen when the list lays out again
        list.requestLayout();
        // Orders.list measures and lays the list out again, before the answer is applied.
        Orders.list(Orders.page(orders, 0));
        // settle delivers the refresh answer to the list.
        AppTestSupport.settle();
        String shown = Orders.text(Orders.list(Orders.page(orders, 0)));
        // Only the remaining order shows; a cancelled one must be gone.
        assertTrue(shown, shown.contains("小学三年级英语启蒙班") && !shown.contains("高二数学导数提高班"));
    }

    /**
     * The drag goes down at y 10, moves to 200 and then 600, and lifts at 600, with times 50 ms
     * apart.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
        AppTestSupport.settle();
    }
}
