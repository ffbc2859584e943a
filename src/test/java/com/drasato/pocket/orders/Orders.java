package com.drasato.pocket.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.activity.MainActivity;
import com.drasato.pocket.fragment.MainFragmentFactory;
import com.drasato.pocket.utils.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Logs in through the app's SMS login screen, opens the order list from the me tab, and reads what it shows. */
final class Orders {
    /** The seed user; his finished order O1002 (state 3) can be neither paid nor cancelled by anyone. */
    static final String DEMO_PHONE = "13800000000";

    private Orders() {
    }

    /** Logs in afresh; screens of earlier tests no longer listen for login or order events. */
    static void login(String phone) {
        AppTestSupport.fresh();
        Activity screen = AppTestSupport.start(LoginSmsCodeActivity.class, null);
        ((EditText) screen.findViewById(R.id.edt_phone)).setText(phone);
        AppTestSupport.click(screen, R.id.get_reg_code);
        ((EditText) screen.findViewById(R.id.edt_code)).setText(AppTestSupport.server().lastSmsCode(phone));
        AppTestSupport.click(screen, R.id.btn_login);
        AppTestSupport.waitFor(() -> screen.isFinishing());
        assertEquals(AppTestSupport.server().userIdOf(phone), Constants.USER_ID);
    }

    /** The main screen at the me tab, then the order entry tapped: the order list as the app opens it. */
    static Activity fromMeTab() {
        MainFragmentFactory.clearFragments();
        Activity main = AppTestSupport.start(MainActivity.class, null);
        AppTestSupport.click(main, R.id.rb_me);
        AppTestSupport.click(main, R.id.fl_order);
        return AppTestSupport.follow(main);
    }

    /** A new unpaid order of the logged-in user, made on the server as its sign-up page does. */
    static String signUp(String classCode) {
        String page = get("/appweb/souke/signup?sCode=" + classCode + "&accessToken=" + Constants.ACCESS_TOKEN);
        Matcher m = Pattern.compile("payOrderId=(\\w+)").matcher(page);
        assertTrue(m.find());
        return m.group(1);
    }

    /** The order number the server's pay page shows for an order. */
    static String orderNo(String orderId) {
        Matcher m = Pattern.compile("订单号：(BM\\d+)").matcher(get("/OP/Pay/PayMode?PayOrderId=" + orderId));
        assertTrue(m.find());
        return m.group(1);
    }

    static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + path).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Page 0 (unfinished) or 1 (finished) of the order list. */
    static View page(Activity orders, int index) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.vp_order);
        return pager.getChildAt(index);
    }

    static ExpandableListView list(View page) {
        ExpandableListView list = (ExpandableListView) ((ViewGroup) page.findViewById(R.id.lv_order)).getChildAt(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** All text shown in a view tree, one line per TextView. */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                b.append(text(group.getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Taps the list row that shows the given text. */
    static void tapRow(ExpandableListView list, String shown) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row).contains(shown)) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
