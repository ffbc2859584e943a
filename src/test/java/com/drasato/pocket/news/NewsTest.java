/*
 * Tests the news tab of the main screen: the channel tabs, each channel's feed with a banner in
 * its first row, a banner tap opening the web screen, and the channel picker whose chosen cell
 * moves the pager. Channels and feeds come from the test server. Some tests plant cached JSON with
 * UIUtils.putString to check which source wins. Every test enters the tab through rb_zixun and
 * lays the window out before reading rows. page finds a channel's fragment by the tag
 * FragmentPagerAdapter gives it, and titles reads the article titles from that fragment's
 * RecyclerView.
 */
package com.drasato.pocket.news;

import static com.drasato.pocket.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.InformationSelectActivity;
import com.drasato.pocket.activity.MainActivity;
import com.drasato.pocket.model.InformationModel;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.MyConvenientBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news tab's channels, a channel's feed with its banner, and the channel picker. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Before
    public void setUp() {
        NewsScreens.reset();
    }

    @Test
    public void channelsFeedAndPickerChangesThePage() {
        // The cast to FragmentActivity is needed because page looks fragments up through
        // getSupportFragmentManager.
        FragmentActivity main = (FragmentActivity) NewsScreens.main();
        click(main, R.id.rb_zixun);
        NewsScreens.layout(main);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.fragment_information_tab_layout);
        List<String> channels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            channels.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("推荐", "升学", "家长"), channels);
        // titles skips rows without a title view, such as the banner row, so only the three
        // articles are listed.
        assertEquals(Arrays.asList("2027年北京中考政策解读", "寒假如何规划孩子的学习", "小学数学思维训练的五个方法"), titles(page(main, 0)));

        View banner = page(main, 0).findViewById(R.id.fragment_information_item_rycview);
        // The banner is the first child of the RecyclerView's first row.
        banner = ((ViewGroup) ((RecyclerView) banner).getChildAt(0)).getChildAt(0);
        assertTrue(banner instanceof MyConvenientBanner);
        // The banner's first child is its ViewPager, and clicking the pager's first child taps the
        // first banner page.
        ViewPager bannerPages = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        bannerPages.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The banner link resolves to the test server's base plus the cms101 page path.
        assertEquals(AppTestSupport.server().baseUrl() + "/appweb/activity/cms101.html", web.getStringExtra("URL"));

        click(main, R.id.fragment_information_tab_all_img);
        // The picker is started for a result, so its intent is taken with
        // getNextStartedActivityForResult and answered later through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The picker is built from the very intent main sent, so it sees the channel data main
        // passed.
        InformationSelectActivity picker = AppTestSupport.start(InformationSelectActivity.class, request.intent);
        NewsScreens.layout(picker);
        GridView grid = (GridView) picker.findViewById(R.id.activity_information_tab_gridview);
        // Grid cell 2 is the third channel, in the same order as the tabs.
        assertEquals("家长", ((TextView) grid.getChildAt(2).findViewById(R.id.item_information_select_title)).getText().toString());
        grid.getChildAt(2).performClick();
        // A tap on a cell finishes the picker at once.
        assertTrue(picker.isFinishing());
        // The picker's result code and data go back to main as the system would deliver them;
        // settle then lets main act on them.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTestSupport.settle();
        NewsScreens.layout(main);
        // The pager moves to index 2, the cell that was picked.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.fragment_information_viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("如何和青春期的孩子沟通", "孩子沉迷手机怎么办"), titles(page(main, 2)));
    }

    @Test
    public void networkChannelsReplaceTheCachedOrder() {
        // The planted cache lists only two channels, with 家长 first; tab 0 reading 推荐 shows the
        // network's order replaced it.
        UIUtils.putString("information_titles", "{\"dataList\":[{\"id\":\"3\",\"channelId\":\"103\",\"channelName\":\"家长\",\"positionId\":\"P103\"},"
                + "{\"id\":\"1\",\"channelId\":\"101\",\"channelName\":\"推荐\",\"positionId\":\"P101\"}]}");
        FragmentActivity main = (FragmentActivity) NewsScreens.main();
        click(main, R.id.rb_zixun);
        NewsScreens.layout(main);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.fragment_information_tab_layout);
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals(Arrays.asList("2027年北京中考政策解读", "寒假如何规划孩子的学习", "小学数学思维训练的五个方法"), titles(page(main, 0)));
    }

    @Test
    public void anOfflineStartHandsTheCachedChannelsToThePicker() {
        // This first run, with the server up, stores the channels; the test relies on them still
        // being stored after reset.
        click(NewsScreens.main(), R.id.rb_zixun);
        NewsScreens.reset();
        // With the dead base URL every request fails, so the channels can come only from what was
        // stored.
        UrlConstants.setBaseUrl(AppTestSupport.DEAD);
        // MainActivity is started directly, skipping the splash screen.
        FragmentActivity main = AppTestSupport.start(MainActivity.class, new Intent());
        click(main, R.id.rb_zixun);
        NewsScreens.layout(main);
        click(main, R.id.fragment_information_tab_all_img);
        // The picker intent carries the channels as a serialized InformationModel under "data".
        InformationModel data = (InformationModel) shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("data");
        // The count 3 matches the three channels of the first, online run.
        assertEquals(3, data.dataList.size());
    }

    @Test
    public void aCachedFirstPageIsReloadedWithItsBannerAtStart() {
        // A stale first page for channel 推荐 is cached, under a key made of the fragment name plus
        // the channel name, holding one old article.
        UIUtils.putString("informationitemfragment推荐", "{\"dataList\":{\"cmsToutiao\":[{\"aid\":\"4999\",\"typeid\":\"101\",\"title\":\"去年的旧文章\"}]}}");
        FragmentActivity main = (FragmentActivity) NewsScreens.main();
        click(main, R.id.rb_zixun);
        NewsScreens.layout(main);
        // The three fresh titles, and not the cached one, must show.
        assertEquals(Arrays.asList("2027年北京中考政策解读", "寒假如何规划孩子的学习", "小学数学思维训练的五个方法"), titles(page(main, 0)));
        RecyclerView list = (RecyclerView) page(main, 0).findViewById(R.id.fragment_information_item_rycview);
        // The banner row is back at position 0 after the reload.
        assertTrue(((ViewGroup) list.getChildAt(0)).getChildAt(0) instanceof MyConvenientBanner);
    }

    @Test
    public void aSourceWithAnArrowBeforeItsTagShowsWithoutTheTag() {
        FragmentActivity main = (FragmentActivity) NewsScreens.main();
        click(main, R.id.rb_zixun);
        ((ViewPager) main.findViewById(R.id.fragment_information_viewpager)).setCurrentItem(1);
        // settle lets page 1 load after the pager switch.
        AppTestSupport.settle();
        NewsScreens.layout(main);
        assertEquals("高考志愿填报指南", titles(page(main, 1)).get(0));
        // words gathers the visible TextView texts of page 1; the article's source must appear
        // exactly as 升学频道>高考.
        assertTrue(NewsScreens.words(page(main, 1)).contains("升学频道>高考"));
    }

    private static View page(FragmentActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_information_viewpager);
        // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager id>:<item
        // id>, so rebuilding the tag finds the page's fragment.
        long id = ((FragmentPagerAdapter) pager.getAdapter()).getItemId(position);
        String tag = "android:switcher:" + R.id.fragment_information_viewpager + ":" + id;
        // findFragmentByTag returns null for a page the pager has not created, so callers move the
        // pager near that page first.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static List<String> titles(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.fragment_information_item_rycview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a title view, such as the banner row, give null and are skipped.
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_information_info_title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }
}
