/*
 * Exercises the favourites screen opened from the me tab: a ViewPager with pages for classes,
 * teacher columns and news. Each test logs in, seeds favourites on the test server with
 * favourite's HTTP calls, then opens the screen and drives edit mode. It ticks rows, selects all
 * and deletes, then checks both the rows left and the server count for each kind. Other cases
 * cover an empty page, a favourite removed elsewhere vanishing when the screen resumes, and pages
 * no longer observing CollectionDataManager once the screen is destroyed. Helpers find pages by
 * pager tag and rows by view id, laying out after each change.
 */
package com.drasato.pocket.news;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.InformationDetailActivity;
import com.drasato.pocket.activity.MeCollectionActivity;
import com.drasato.pocket.manger.CollectionDataManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My favourite classes, teacher columns and news; deleting in edit mode; rows gone on the server. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Pager positions of the three pages. page uses them as the item id in the fragment tag, and
     * they match the server kinds class, famous and news.
     */
    private static final int CLASSES = 0;
    private static final int TEACHERS = 1;
    private static final int NEWS = 2;

    @Before
    public void setUp() {
        NewsScreens.reset();
    }

    @Test
    public void threeListsDeleteOneSeveralAndAll() {
        String userId = NewsScreens.login("13700000003");
        // Seeds the server before the screen opens, so the lists load with these items.
        favourite("class", "BJXX001", "BJXX002");
        favourite("famous", "7001", "7002");
        favourite("news", "5001", "5002", "5003");
        MeCollectionActivity screen = (MeCollectionActivity) follow(openFavourites());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_player_list);
        List<String> shown = NewsScreens.words(page(screen, CLASSES));
        assertTrue(shown.containsAll(Arrays.asList("小学三年级数学思维提高班", "小学四年级数学同步班")));
        pager.setCurrentItem(TEACHERS);
        AppTestSupport.settle();
        NewsScreens.layout(screen);
        assertTrue(NewsScreens.words(page(screen, TEACHERS)).containsAll(Arrays.asList("王明老师专栏", "Lucy老师专栏")));
        assertEquals(Arrays.asList("小学数学思维训练的五个方法", "寒假如何规划孩子的学习", "2027年北京中考政策解读"), newsTitles(screen));

        // In edit mode on the classes page, ticking row 0 and deleting it leaves one class on the
        // server and one tick box on screen.
        pager.setCurrentItem(CLASSES);
        edit(screen);
        tick(page(screen, CLASSES), 0);
        page(screen, CLASSES).findViewById(R.id.tv_delete).performClick();
        AppTestSupport.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppTestSupport.server().favouriteCount(userId, "class"));
        NewsScreens.layout(screen);
        assertEquals(1, ticks(page(screen, CLASSES)).size());

        pager.setCurrentItem(NEWS);
        edit(screen);
        // Deleting with nothing ticked only shows the select-something toast. Rows 0 and 2 are
        // then ticked, which leaves only the middle article, 5002.
        page(screen, NEWS).findViewById(R.id.tv_delete).performClick();
        AppTestSupport.settle();
        assertEquals(UIUtils.getString(R.string.select_delete_containt), ShadowToast.getTextOfLatestToast());
        tick(page(screen, NEWS), 0);
        tick(page(screen, NEWS), 2);
        page(screen, NEWS).findViewById(R.id.tv_delete).performClick();
        AppTestSupport.settle();
        assertEquals(1, AppTestSupport.server().favouriteCount(userId, "news"));
        assertEquals(Arrays.asList("寒假如何规划孩子的学习"), newsTitles(screen));

        pager.setCurrentItem(TEACHERS);
        edit(screen);
        // Select all followed by delete removes every teacher column, and the page switches to its
        // no-data view.
        page(screen, TEACHERS).findViewById(R.id.tv_select_all).performClick();
        page(screen, TEACHERS).findViewById(R.id.tv_delete).performClick();
        AppTestSupport.settle();
        assertEquals(0, AppTestSupport.server().favouriteCount(userId, "famous"));
        assertEquals(View.VISIBLE, page(screen, TEACHERS).findViewById(R.id.view_serch_result_no_data_container).getVisibility());
    }

    @Test
    public void emptyListShowsNoDataAndRowRemovedOnServerGoesOnReturn() {
        String userId = NewsScreens.login("13700000004");
        favourite("news", "5004");
        // Built with an ActivityController from the intent that main started, so the test can
        // pause and resume the screen itself.
        ActivityController<MeCollectionActivity> controller = Robolectric.buildActivity(MeCollectionActivity.class,
                shadowOf(openFavourites()).getNextStartedActivity()).setup();
        MeCollectionActivity screen = controller.get();
        AppTestSupport.settle();
        assertEquals(View.VISIBLE, page(screen, CLASSES).findViewById(R.id.view_serch_result_no_data_container).getVisibility());

        ((ViewPager) screen.findViewById(R.id.vp_player_list)).setCurrentItem(NEWS);
        AppTestSupport.settle();
        assertEquals(Arrays.asList("高考志愿填报指南"), newsTitles(screen));
        ViewGroup list = (ViewGroup) page(screen, NEWS).findViewById(R.id.view_serch_result_rcyview);
        list.getChildAt(0).findViewById(R.id.item_information_container).performClick();
        // The screen is paused while the article unfavourites 5004 on the server. After the
        // article finishes and the screen resumes, the news page must show no rows and its no-data
        // view.
        controller.pause();
        InformationDetailActivity article = (InformationDetailActivity) follow(screen);
        click(article, R.id.activity_information_detail_collect_container);
        assertEquals(0, AppTestSupport.server().favouriteCount(userId, "news"));
        article.finish();
        controller.resume();
        AppTestSupport.settle();
        assertEquals(new ArrayList<String>(), newsTitles(screen));
        assertEquals(View.VISIBLE, page(screen, NEWS).findViewById(R.id.view_serch_result_no_data_container).getVisibility());
    }

    @Test
    public void selectAllUndoneByLeavingEditDeletesOnlyTheTickedRow() {
        String userId = NewsScreens.login("13723000019");
        favourite("class", "BJXX001", "BJXX002");
        favourite("famous", "7001", "7002");
        favourite("news", "5001", "5002");
        MeCollectionActivity screen = (MeCollectionActivity) follow(openFavourites());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_player_list);
        // On each page the test selects all, leaves edit via tv_do, enters edit again, ticks only
        // row 0 and deletes. Leaving edit must drop the select-all state, so only one of the two
        // items goes and each kind keeps one.
        for (int position : new int[]{CLASSES, TEACHERS, NEWS}) {
            pager.setCurrentItem(position);
            edit(screen);
            page(screen, position).findViewById(R.id.tv_select_all).performClick();
            click(screen, R.id.tv_do);
            edit(screen);
            tick(page(screen, position), 0);
            page(screen, position).findViewById(R.id.tv_delete).performClick();
            AppTestSupport.settle();
        }
        assertEquals(1, AppTestSupport.server().favouriteCount(userId, "class"));
        assertEquals(1, AppTestSupport.server().favouriteCount(userId, "famous"));
        assertEquals(1, AppTestSupport.server().favouriteCount(userId, "news"));
    }

    @Test
    public void closedScreenLeavesNoListeningPagesAndReopenedOneStillEdits() {
        NewsScreens.login("13723000020");
        Intent open = shadowOf(openFavourites()).getNextStartedActivity();
        ActivityController<MeCollectionActivity> controller = Robolectric.buildActivity(MeCollectionActivity.class, open).setup();
        AppTestSupport.settle();
        // The pages are copied before destroy so they can still be checked afterwards.
        List<Fragment> pages = new ArrayList<>(controller.get().getSupportFragmentManager().getFragments());
        controller.pause().stop().destroy();
        // Reads the manager's private observer list by reflection; none of the destroyed screen's
        // pages may remain in it.
        List<?> listening = ReflectionHelpers.getField(CollectionDataManager.getInstance(), "mObservers");
        for (Fragment page : pages) {
            assertFalse(listening.contains(page));
        }

        // A second screen started from the same intent must still enter edit mode and show the
        // delete bar on the classes page.
        MeCollectionActivity screen = (MeCollectionActivity) AppTestSupport.start(MeCollectionActivity.class, open);
        edit(screen);
        assertEquals(View.VISIBLE, page(screen, CLASSES).findViewById(R.id.rl_delete).getVisibility());
    }

    /** The main screen after tapping "my favourites" on the me tab. */
    private static Activity openFavourites() {
        Activity main = NewsScreens.main();
        click(main, R.id.rb_me);
        click(main, R.id.fl_shoucang);
        return main;
    }

    /**
     * Settles first so pending loads finish, then toggles edit. tv_do reading the finish string
     * shows that edit mode is on.
     */
    private static void edit(MeCollectionActivity screen) {
        AppTestSupport.settle();
        click(screen, R.id.tv_do);
        assertEquals(UIUtils.getString(R.string.finish), ((TextView) screen.findViewById(R.id.tv_do)).getText().toString());
        NewsScreens.layout(screen);
    }

    private static View page(FragmentActivity screen, int position) {
        // This is the tag FragmentPagerAdapter builds, with the position used as the item id.
        String tag = "android:switcher:" + R.id.vp_player_list + ":" + position;
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static List<View> ticks(View page) {
        ViewGroup list = (ViewGroup) page.findViewById(R.id.view_serch_result_rcyview);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without an iv_select view are skipped, so the row index given to tick counts
            // only rows that have a tick box.
            View tick = list.getChildAt(i).findViewById(R.id.iv_select);
            if (tick != null) {
                out.add(tick);
            }
        }
        return out;
    }

    private static void tick(View page, int row) {
        ticks(page).get(row).performClick();
        // The page's context is cast to Activity so it can be laid out and show the changed tick.
        NewsScreens.layout((Activity) page.getContext());
    }

    private static List<String> newsTitles(MeCollectionActivity screen) {
        NewsScreens.layout(screen);
        ViewGroup list = (ViewGroup) page(screen, NEWS).findViewById(R.id.view_serch_result_rcyview);
        List<String> out = new ArrayList<>();
        // The loop stops at once when the list is hidden, so an empty page yields an empty list
        // even if old rows are still its children.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.item_information_info_title)).getText().toString());
        }
        return out;
    }

    /** Adds favourites on the server as the logged-in user, as the app's web pages do. */
    private static void favourite(String kind, String... keys) {
        for (String key : keys) {
            try {
                // Sends the current static session as query parameters, so this must be called
                // after login.
                URL url = new URL(AppTestSupport.server().baseUrl() + "/appweb/fav?kind=" + kind + "&key=" + key
                        + "&userId=" + Constants.USER_ID + "&accessToken=" + Constants.ACCESS_TOKEN);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try (InputStream in = connection.getInputStream()) {
                    // Reading the stream sends the request, and HttpURLConnection throws on an
                    // error status. Any status other than 200 fails the test, and IO errors are
                    // rethrown as AssertionError.
                    assertEquals(200, connection.getResponseCode());
                }
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
