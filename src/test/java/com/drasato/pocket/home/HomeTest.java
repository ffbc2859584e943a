/*
 * Exercises the home tab of MainActivity, started through the splash screen by Home, against the
 * shared stub server. The tests cover the pull-to-refresh load of the city's home page, the cached
 * copy drawn on a later start, the small-banner advert dialog, the entry buttons and plus-menu
 * popup, and the city picker. Several tests start once to fill the cache, close, then mark
 * GET_FIRST_PAGER_INFO dead, so the next start can only draw the stored page. Pages a tap opens
 * are read back by page as the URL extra of the CommonWebViewActivity the screen started.
 */
package com.drasato.pocket.home;

import static com.drasato.pocket.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CityPickerActivity;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.activity.MainActivity;
import com.drasato.pocket.activity.MessageListActivity;
import com.drasato.pocket.activity.NearSchoolMapActivity;
import com.drasato.pocket.activity.PlayerListActivity;
import com.drasato.pocket.activity.SearchActivity;
import com.drasato.pocket.activity.WebClassActivity;
import com.drasato.pocket.fragment.MeFragment;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.FirstPagerInfoBean;
import com.drasato.pocket.model.SearchClassCityInfo;
import com.drasato.pocket.utils.JsonUtil;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The home page, its entries, and the city picker. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The stub server's base address, the prefix of every expected page address.
     */
    private String base;

    @Before
    public void setUp() {
        Home.reset();
        base = AppTestSupport.server().baseUrl();
    }

    @After
    public void tearDown() {
        Home.close();
    }

    @Test
    public void pullDownLoadsTheCitysHomePageAndItsImagesOpenPages() {
        // With the home page address dead, the first start shows the city name while every home
        // section stays hidden.
        UrlConstants.GET_FIRST_PAGER_INFO = AppTestSupport.DEAD;
        MainActivity main = Home.start();
        assertEquals("北京", text(main, R.id.tv_city_name));
        assertEquals(View.GONE, main.findViewById(R.id.ll_famous_teacher).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_data_view).getVisibility());

        // The test relies on this call to let the pull below reach the home page again after the
        // dead address of the first start.
        AppTestSupport.server();
        pull(main.findViewById(R.id.pull_view_main));
        // After the pull: two banner pages, three subject cells and two teacher rows.
        assertEquals(2, pages(main, R.id.convenientBanner_first));
        assertEquals(3, ((AdapterView<?>) main.findViewById(R.id.gv_subject)).getAdapter().getCount());
        ListView teachers = (ListView) main.findViewById(R.id.lv_xdf_famout_teacher);
        assertEquals(2, teachers.getAdapter().getCount());
        assertTrue(Home.texts(teachers.getAdapter().getView(0, null, teachers)).contains("如何培养孩子的数感"));
        // Each of these sections becomes visible once the page has loaded, no_data_view included.
        for (int id : new int[]{R.id.ll_education_news, R.id.ll_free_class, R.id.tese_course_zhuanti, R.id.xdf_big_playing,
                R.id.convenientBanner_second, R.id.convenientBanner_third, R.id.xdf_youxuan, R.id.no_data_view}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }

        // The banner container's first child is its ViewPager; clicking the first page opens that
        // banner's web page.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner_first)).getChildAt(0);
        banner.getChildAt(0).performClick();
        assertEquals(base + "/appweb/activity/spring.html", page(main));
        click(main, R.id.iv_pic2);
        assertEquals(base + "/appweb/tese/2.html", page(main));
        // The second cell of the offer grid opens class details for city 1 with its class code.
        Home.tapItem((AdapterView<?>) main.findViewById(R.id.gv_youxuan_class), 1);
        assertEquals(base + "/appweb/souke/classDetails.html?cityId=1&sCode=BJCZ001", page(main));
        // A teacher row opens WebClassActivity with a target_url, not the common web host.
        teachers.getAdapter().getView(0, null, teachers).performClick();
        assertTrue(Home.next(main, WebClassActivity.class).getStringExtra("target_url").contains("/appweb/teacher/teacherArticle.html?cityId=1"));
    }

    @Test
    public void cachedHomePageIsDrawnFirstAndKeepsItsTaps() {
        // The first start stores the home page; the second, with the address dead, draws it from
        // the cache with its taps still working.
        Home.start();
        Home.close();
        UrlConstants.GET_FIRST_PAGER_INFO = AppTestSupport.DEAD;
        MainActivity main = Home.start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_famous_teacher).getVisibility());
        assertEquals(2, pages(main, R.id.convenientBanner_first));
        click(main, R.id.iv_free_class);
        assertEquals(base + "/appweb/activity/free.html", page(main));
    }

    @Test
    public void liveCellsShowThePlaceholderUntilTheirPictureLoads() {
        MainActivity main = Home.start();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_player_second);
        ImageView picture = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_bg);
        // Before any picture arrives, the live cell's image is the photo_default placeholder
        // resource.
        assertEquals(R.mipmap.photo_default, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homePageWithOneOfferHidesTheOfferRow() {
        Home.start();
        Home.close();
        // The cached page JSON is edited in place: dropping the second offer leaves one, and the
        // next start draws this edited copy.
        FirstPagerInfoBean cached = JsonUtil.fromJson(UIUtils.getString("first_pager_info"), FirstPagerInfoBean.class);
        cached.getDataList().getYouhui().remove(1);
        UIUtils.putString("first_pager_info", JsonUtil.toJson(cached));
        UrlConstants.GET_FIRST_PAGER_INFO = AppTestSupport.DEAD;
        MainActivity main = Home.start();
        // With a single offer the free-class row is hidden, while the rest of the page, such as
        // the teacher section, still shows.
        assertEquals(View.GONE, main.findViewById(R.id.ll_free_class).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_famous_teacher).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smallBannerAdPictureIsFetchedFromTheServerThenTheAdShowsOnce() {
        String url = UrlConstants.FILE_NEW_WWW_HOST + "/banner/ad-gift.jpg";
        // Both caches are cleared so the first start has to fetch the ad picture from the server.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        Home.start();
        // Waits until the picture is in the disk cache; on this first start no ad dialog is shown.
        AppTestSupport.waitFor(() -> ImageLoader.getInstance().getDiskCache().get(url).exists());
        assertEquals(0, adDialogs().size());
        Home.close();

        MainActivity main = Home.start();
        // On the next start the picture is cached and the ad dialog shows.
        assertEquals(1, adDialogs().size());
        Dialog ad = adDialogs().get(0);
        assertTrue(ad.isShowing());
        ImageView pic = (ImageView) ad.findViewById(R.id.iv_adver_pic);
        assertTrue(pic.getDrawable() instanceof BitmapDrawable);
        // Tapping the picture opens the gift page and dismisses the dialog.
        pic.performClick();
        assertEquals(base + "/appweb/activity/gift.html", page(main));
        assertTrue(!ad.isShowing());

        // Shown dialogs accumulate within the test, so a count still at one after a pull and a
        // restart means the ad was not shown again.
        pull(main.findViewById(R.id.pull_view_main));
        Home.close();
        Home.start();
        assertEquals(1, adDialogs().size());
    }

    /** The small-banner ad dialogs shown so far. */
    private static List<Dialog> adDialogs() {
        // An ad dialog is recognised by containing the iv_adver_pic view.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.iv_adver_pic) != null)
                .collect(Collectors.toList());
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity main = Home.start();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_home);
        click(main, R.id.ll_class_search);
        Home.next(main, SearchActivity.class);
        click(main, R.id.iv_fujin_school);
        Home.next(main, NearSchoolMapActivity.class);
        click(main, R.id.xdf_player_header);
        Home.next(main, PlayerListActivity.class);
        click(main, R.id.famous_teacher);
        assertEquals(base + "/appweb/teacher/teacherList.html", page(main));

        // The second subject cell switches to the course tab with the middle-school subjects, such
        // as 初中物理, shown.
        Home.tapItem((AdapterView<?>) main.findViewById(R.id.gv_subject), 1);
        assertEquals(R.id.rb_course, tabs.getCheckedRadioButtonId());
        assertTrue(Home.texts(main.findViewById(R.id.fragment_course_subject_view)).contains("初中物理"));
        click(main, R.id.rb_firstpager);
        // The flipper switches to the rb_zixun tab.
        click(main, R.id.vf);
        assertEquals(R.id.rb_zixun, tabs.getCheckedRadioButtonId());
        click(main, R.id.rb_firstpager);

        // codes[i] is the value MeFragment.clickPostion must hold after popup item i; the third
        // item needs no login and opens the message list.
        int[] codes = {13, 10};
        for (int i = 0; i < 3; i++) {
            click(main, R.id.select_add);
            // The plus menu is the latest popup window the application shadow recorded; picking an
            // item dismisses it.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            Home.tapItem((AdapterView<?>) popup.getContentView().findViewById(R.id.lv_containt), i);
            assertTrue(!popup.isShowing());
            if (i < 2) {
                Home.next(main, LoginSmsCodeActivity.class);
                assertEquals(codes[i], MeFragment.clickPostion);
            } else {
                Home.next(main, MessageListActivity.class);
            }
        }
    }

    @Test
    public void pickedCityReloadsHomeAndCourses() {
        MainActivity main = Home.start();
        click(main, R.id.tv_city_name);
        // The picker is started from the intent main sent, so it sees the same extras.
        Activity picker = AppTestSupport.start(CityPickerActivity.class, Home.next(main, CityPickerActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.lv_all_city);
        // Row 0 holds the current city, 北京, and row 2 holds the hot-city grid.
        assertTrue(Home.texts(list.getAdapter().getView(0, null, list)).toString().contains("北京"));
        AdapterView<?> hot = (AdapterView<?>) list.getAdapter().getView(2, null, list).findViewById(R.id.gridview_hot_city);
        // Hot city 3 is not open: a toast says so and the picker stays open.
        Home.tapItem(hot, 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.home_city_not_open), ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());

        // City rows are searched from row 3 on, by the Name of each adapter item, until 广州 is
        // found.
        int row = 3;
        while (!"广州".equals(((SearchClassCityInfo) list.getAdapter().getItem(row)).Name)) {
            row++;
        }
        Home.tapText(list.getAdapter().getView(row, null, list), "广州");
        // Picking 广州 finishes the picker and stores it as the selected city.
        assertTrue(picker.isFinishing());
        assertEquals("广州", UserInfoManager.getInstance().getSelectedCityInfo().Name);
        assertEquals("广州", text(main, R.id.tv_city_name));
        // The reloaded home page has one banner page and no teacher section.
        assertEquals(1, pages(main, R.id.convenientBanner_first));
        assertEquals(View.GONE, main.findViewById(R.id.ll_famous_teacher).getVisibility());
        View categories = main.findViewById(R.id.fragment_course_category_view);
        // The course categories reload asynchronously, so the test waits until only 初中 is shown.
        AppTestSupport.waitFor(() -> Home.texts(categories).equals(Arrays.asList("初中")));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Banner pages are counted through the adapter of the ViewPager that is the banner container's
     * first child.
     */
    private static int pages(Activity activity, int banner) {
        return ((ViewPager) ((ViewGroup) activity.findViewById(banner)).getChildAt(0)).getAdapter().getCount();
    }

    /** The address of the web page the screen opened. */
    private static String page(Activity from) {
        return Home.next(from, CommonWebViewActivity.class).getStringExtra("URL");
    }

    /** A finger drags the page down and lets go. */
    private static void pull(View view) {
        // Events share the down time t and step 50 ms apart at x 100: a down at y 10, moves to 300
        // and 600, then an up held at 600.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 300, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        AppTestSupport.settle();
    }
}
