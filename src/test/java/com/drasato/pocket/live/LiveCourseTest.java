/*
 * Drives the live-course screens end to end under Robolectric against a stub server that is reset
 * before each test. Each test starts either from the splash screen or at one activity, taps tabs,
 * rows and icons, and then checks list contents, status icons, toasts, and the intents and player
 * screens that get started. The helper methods find the page that is shown, read row names and
 * icons from views the adapter builds fresh, and fake a pull-up drag to load more. Most actions
 * are followed by settle or waitFor, because loading is asynchronous and the checks must read the
 * result only after it arrives.
 */
package com.drasato.pocket.live;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.AppTestSupport.follow;
import static com.drasato.pocket.AppTestSupport.settle;
import static com.drasato.pocket.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.activity.MyPlayListActivity;
import com.drasato.pocket.activity.PlayerListActivity;
import com.drasato.pocket.activity.PlayerListSearchActivity;
import com.drasato.pocket.activity.SplashActivity;
import com.drasato.pocket.fragment.PlayerListFragment;
import com.drasato.pocket.model.AppointBean;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.SuperSwipeRefreshLayout;
import com.gensee.player.activity.PlayerActivity;
import com.gensee.vod.activity.VodPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import stubserver.StubServer;

/** Live courses from the home header: category tabs, sub-categories, search, booking, players, detail, my plays. */
@RunWith(RobolectricTestRunner.class)
public class LiveCourseTest {
    /**
     * Stub backend from AppTestSupport.fresh; tests add and book courses on it and read user ids,
     * bookings and SMS codes from it.
     */
    private StubServer server;

    /**
     * Gets a reset stub server before every test, so courses one test adds or books do not show up
     * in the next.
     */
    @Before
    public void setUp() {
        server = AppTestSupport.fresh();
    }

    @Test
    public void liveCoursesFromTheHomeHeader() {
        // setup() takes the splash screen through create, start and resume; it then finishes on
        // its own, and follow opens the activity it started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        Activity main = follow(splash);
        // The header on the main screen starts the course list; it is cast to FragmentActivity so
        // page() can search its fragments.
        click(main, R.id.xdf_player_header);
        FragmentActivity list = (FragmentActivity) follow(main);
        assertTrue(list instanceof PlayerListActivity);
        TabLayout tabs = (TabLayout) list.findViewById(R.id.tab_nav);
        // The first three tab labels are joined into one string, so one assert checks both their
        // text and their order.
        assertEquals("全部 小学 中学", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        tap(tabs, "小学");
        // Compared as sets because row order is not what this step checks; the category tab lists
        // courses from all its subcategories.
        assertEquals(new TreeSet<>(Arrays.asList("数感启蒙：认识分数", "英语自然拼读第一课", "小学奥数：鸡兔同笼")),
                new TreeSet<>(names(courses(list))));
        // The subcategory chips are inside the shown page, not the activity layout, so the text is
        // searched under page(list).
        tap(page(list), "小学英语");
        assertEquals("[英语自然拼读第一课]", names(courses(list)).toString());

        // a guest is sent to log in first, then books the course
        tap(row(courses(list), "英语自然拼读第一课").findViewById(R.id.iv_play_status));
        // Tapping the status icon as a guest starts the SMS login screen instead of booking; logIn
        // returns only once that screen closes and USER_ID is set, so the next tap books.
        logIn((LoginSmsCodeActivity) follow(list), "13700140001");
        // The id the server gave this phone; the app must have stored exactly this id after login.
        String uid = server.userIdOf("13700140001");
        assertEquals(uid, Constants.USER_ID);
        // The same tap now sends a booking; row() rebuilds the view from the adapter, so it
        // reflects the data loaded after login.
        tap(row(courses(list), "英语自然拼读第一课").findViewById(R.id.iv_play_status));
        // Waits on both the server's booking record and the refreshed icon, because the list
        // changes only after the booking reply arrives.
        waitFor(() -> server.isBooked(uid, "L102")
                && icon(row(courses(list), "英语自然拼读第一课")) == R.mipmap.btn_live_hasyuyue);
        assertEquals("预约成功", toast());

        // live now opens the live player with the course's number and token; a row opens its detail page
        tap(tabs, "中学");
        tap(page(list), "高中数学");
        // L104 is live now, so its status icon starts the live player instead of booking.
        tap(row(courses(list), "高一函数图像专题").findViewById(R.id.iv_play_status));
        assertShows(follow(list), PlayerActivity.class, "num: G-L104", "token: stu-L104", "courseId: L104");
        // A click on the row itself, rather than on its icon, starts a web page whose URL carries
        // the course id and the logged-in user id.
        row(courses(list), "高一函数图像专题").performClick();
        assertEquals(UrlConstants.LIVE_DETAIL_URI + "?id=L104&uid=" + uid,
                shadowOf(list).getNextStartedActivity().getStringExtra("URL"));

        // search by word; the replay opens the replay player with the replay's number and token
        click(list, R.id.iv_icon);
        // The iv_icon on the list screen opens the search screen.
        Activity search = follow(list);
        assertTrue(search instanceof PlayerListSearchActivity);
        // search types the word and fires the keyboard search action, which starts the query.
        search(search, "鸡兔");
        ListView found = (ListView) search.findViewById(R.id.lv_player_list);
        assertEquals("[小学奥数：鸡兔同笼]", names(found).toString());
        // The search hit is a replay, so its icon starts the replay player rather than the live
        // one.
        tap(row(found, "小学奥数：鸡兔同笼").findViewById(R.id.iv_play_status));
        assertShows(follow(search), VodPlayerActivity.class, "num: V-L105", "token: vod-L105", "courseId: L105");

        // my plays (me tab) lists the booked course
        click(main, R.id.rb_me);
        // The booking made above must appear under the me tab of the main activity started at the
        // beginning.
        click(main, R.id.rl_me_play);
        Activity mine = follow(main);
        assertTrue(mine instanceof MyPlayListActivity);
        // Only checks that the booked course is present, not the whole list.
        assertTrue(names((ListView) mine.findViewById(R.id.lv_list)).contains("英语自然拼读第一课"));
    }

    @Test
    public void aCourseBookedOnItsDetailPageShowsBookedOnReturn() {
        // Logs in first, so the row offers booking instead of sending a guest to log in, and so
        // USER_ID is set for the booking call below.
        logIn(AppTestSupport.start(LoginSmsCodeActivity.class, new Intent()), "13700140002");
        // The controller is kept so the test can pause and resume the list, as happens when the
        // user comes back from the detail page.
        ActivityController<PlayerListActivity> controller = Robolectric.buildActivity(PlayerListActivity.class).setup();
        settle();
        PlayerListActivity list = controller.get();
        View row = row(courses(list), "英语自然拼读第一课");
        // Not booked yet, so the row shows the bookable icon.
        assertEquals(R.mipmap.btn_live_yuyue, icon(row));
        row.performClick();
        // The detail page is not opened; only the URL it would load is checked.
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra("URL").contains("?id=L102&uid="));
        // Books L102 through the same HTTP helper and GET_APPOINT endpoint the app uses, so the
        // list learns of it only from the server.
        AppointBean booked = HttpsUtil.doGetNotEntryptGetJsonObject(UrlConstants.GET_APPOINT
                + "&userId=" + Constants.USER_ID + "&courseId=L102", AppointBean.class);
        assertEquals(1, booked.status);
        // Pausing and resuming must make the list fetch its data again; without that the icon
        // would stay at its old value.
        controller.pause().resume();
        settle();
        // The row is looked up again because the old row view was built from the data loaded
        // before the resume.
        assertEquals(R.mipmap.btn_live_hasyuyue, icon(row(courses(list), "英语自然拼读第一课")));
    }

    @Test
    public void searchResultsComePageByPage() {
        // Twelve matches exist and the search screen loads ten per page, so the first query shows
        // 10 rows and one pull-up adds the remaining 2.
        server.addLiveCourses("周末回放", 12);
        PlayerListSearchActivity search = AppTestSupport.start(PlayerListSearchActivity.class, new Intent());
        search(search, "周末回放");
        ListView found = (ListView) search.findViewById(R.id.lv_player_list);
        assertEquals(10, found.getAdapter().getCount());
        SuperSwipeRefreshLayout refresh = (SuperSwipeRefreshLayout) search.findViewById(R.id.pull_to_refresh_view);
        // push drags past the end of the list, which the refresh layout takes as a request for the
        // next page.
        push(refresh, found);
        assertEquals(12, found.getAdapter().getCount());
        // Index 11 is the last row; its name shows that page two was appended after page one, not
        // put in its place.
        assertEquals("周末回放 12", names(found).get(11));
        // A further pull after the last page must add no rows and repeat none, so the count stays
        // at 12.
        push(refresh, found);
        assertEquals(12, found.getAdapter().getCount());
    }

    @Test
    public void aCategoryWithMorePagesShowsTheFooterAgain() {
        PlayerListActivity list = AppTestSupport.start(PlayerListActivity.class, new Intent());
        tap((TabLayout) list.findViewById(R.id.tab_nav), "中学");
        // The footer text is found inside the page, but its visibility is set on its parent, so
        // the asserts read the parent.
        View footer = find(page(list), list.getString(R.string.news_push_load_label));
        // Before more courses exist, the footer's container is hidden.
        assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());
        // Twenty more courses are added; after the next tap picks the subcategory, a full page of
        // 20 rows loads and the footer shows again, since more pages may follow.
        server.addLiveCourses("物理回放", 20, "21");
        tap(page(list), "初中物理");
        assertEquals(20, courses(list).getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
    }

    @Test
    public void myPlaysLoadAPageThatCameBackEmptyBefore() {
        // Logs in so that USER_ID holds the id the server books the courses below for.
        logIn(AppTestSupport.start(LoginSmsCodeActivity.class, new Intent()), "13700140003");
        server.addLiveCourses("暑期回放", 10);
        server.bookLiveCourses(Constants.USER_ID, "暑期回放");
        Activity mine = AppTestSupport.start(MyPlayListActivity.class, new Intent());
        ListView rows = (ListView) mine.findViewById(R.id.lv_list);
        SuperSwipeRefreshLayout refresh = (SuperSwipeRefreshLayout) mine.findViewById(R.id.pull_to_refresh_view);
        // After the first pull the list holds the ten booked courses.
        push(refresh, rows);
        assertEquals(10, rows.getAdapter().getCount());
        // An eleventh booking is added after the list has loaded; the next pull asks again for the
        // page that first came back empty and must now return it, giving 11 rows.
        server.addLiveCourses("寒假回放", 1);
        server.bookLiveCourses(Constants.USER_ID, "寒假回放");
        push(refresh, rows);
        assertEquals(11, rows.getAdapter().getCount());
    }

    /**
     * Types the phone, asks for a code, types the code the stub server recorded for that phone and
     * submits. It then waits until the screen closes and USER_ID is non-empty, and settles so
     * pending list reloads finish before the caller goes on.
     */
    private static void logIn(LoginSmsCodeActivity login, String phone) {
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        click(login, R.id.get_reg_code);
        ((EditText) login.findViewById(R.id.edt_code)).setText(AppTestSupport.server().lastSmsCode(phone));
        click(login, R.id.btn_login);
        waitFor(() -> login.isFinishing() && !Constants.USER_ID.isEmpty());
        settle();
    }

    private static void search(Activity search, String word) {
        EditText edit = (EditText) search.findViewById(R.id.activity_search_class_edt);
        edit.setText(word);
        // Triggers the search as the keyboard's search key would, then settles so the results have
        // loaded.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The shown page's course list. */
    private static ListView courses(FragmentActivity list) {
        // Fails the test through page() if no page is visible.
        return (ListView) page(list).findViewById(R.id.lv_list);
    }

    /**
     * There can be one PlayerListFragment per tab at once; the one with its user-visible hint set
     * is the page being shown.
     */
    private static View page(FragmentActivity list) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlayerListFragment && f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        // Fails the test instead of returning null, so callers can chain findViewById.
        throw new AssertionError("no page shown");
    }

    /**
     * Reads tv_name from every row, building each row view through the adapter, so rows that are
     * off screen are included too.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, int position) {
        // The adapter is asked for a new view with no recycled one, so the view shows its current
        // data whatever the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first row whose name matches exactly, and fails the test if none does.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int icon(View row) {
        // Robolectric's shadow drawable records the resource id it was loaded from, so the icon
        // can be compared with the R.mipmap constants.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_play_status)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the clickable view holding the text. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no view " + text, view != null);
        // The text often sits in a TextView that does not take clicks, inside a tab or chip that
        // does, so the walk goes up to the nearest clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    private static void tap(View view) {
        view.performClick();
        // Settling after each click lets the posted work and the server replies it started finish
        // before the next check.
        settle();
    }

    /**
     * Depth-first search in child order; it returns the first TextView whose whole text matches,
     * or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static String toast() {
        // The app's toast uses its own layout, so the text is read from txtview_hit inside the
        // toast's view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtview_hit)).getText().toString();
    }

    private static void assertShows(Activity player, Class<?> type, String... lines) {
        assertEquals(type, player.getClass());
        // Each player screen shows its extras in one TextView, the first child of the content
        // view; every expected line must appear somewhere in that text.
        String text = ((TextView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        for (String line : lines) {
            assertTrue(text, text.contains(line));
        }
    }

    /** Drags the list up past its end and lets go, as a user asks for more. */
    private static void push(SuperSwipeRefreshLayout layout, ListView list) {
        // Scrolls to the last row first, because the layout starts a pull-up only when the list is
        // at its end.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        long t = SystemClock.uptimeMillis();
        // The drag starts at the middle of the layout, 10 px above its bottom edge.
        int x = layout.getWidth() / 2, y = layout.getHeight() - 10;
        // Down, a short move, a long move, then up where the long move ended; on an 800 px tall
        // layout, for example, y goes 790, 730, 290, 290.
        int[] ys = {y, y - 60, y - 500, y - 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Each event is 10 ms after the one before it, all sharing down time t, with no meta
            // state.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(e);
            // Each event is recycled after dispatch because obtain takes events from a shared
            // pool.
            e.recycle();
        }
        // Lets the page request started by the release finish before the caller counts rows.
        settle();
    }
}
