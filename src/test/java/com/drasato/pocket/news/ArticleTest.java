/*
 * Opens an article from the first channel of the news tab and checks its rendered HTML. It also
 * checks that favouriting and unfavouriting change the test server's counts, what share item the
 * article builds, and the image preview driven through the page's JavaScript bridge. Articles
 * opened directly by aid cover redirects and escaping in the source line. When a guest taps
 * favourite, SMS login comes first and the favourite completes once login succeeds. setUp calls
 * NewsScreens.reset before each test, and openSecondArticle, web and collectIcon are the shared
 * helpers.
 */
package com.drasato.pocket.news;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.ImagePreviewActivity;
import com.drasato.pocket.activity.InformationDetailActivity;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.share.ShareActivity;
import com.drasato.pocket.share.ShareModle;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.view.CommonWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** An article opened from the news feed; favourite, share, image preview, and the guest favourite. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * Prefix of the image URLs fed to the bridge; the preview check appends 1.jpg and 2.jpg to it.
     */
    private static final String IMG = "http://img.pocketapp.example/cms/5002-";

    @Before
    public void setUp() {
        NewsScreens.reset();
    }

    @Test
    public void articleOpensByAidFavouritesSharesAndPreviewsImages() {
        String userId = NewsScreens.login("13700000001");
        FragmentActivity main = (FragmentActivity) NewsScreens.main();
        InformationDetailActivity article = openSecondArticle(main);
        // The article is loaded as HTML data with a base URL, not by URL, so the test searches
        // that data string for the title and the body text.
        String page = shadowOf(web(article)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("寒假如何规划孩子的学习") && page.contains("寒假是查漏补缺的好时机。"));

        // Tapping favourite twice toggles it. The server count goes from 0 to 1 and back to 0, the
        // toast changes, and the icon resource flips from collect_select to collect.
        click(article, R.id.activity_information_detail_collect_container);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppTestSupport.server().favouriteCount(userId, "news"));
        assertEquals(R.mipmap.collect_select, collectIcon(article));
        click(article, R.id.activity_information_detail_collect_container);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppTestSupport.server().favouriteCount(userId, "news"));
        assertEquals(R.mipmap.collect, collectIcon(article));

        click(article, R.id.activity_information_detail_share_container);
        // ShareActivity is started from main rather than from the article, so the intent is read
        // from main's shadow.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareModle item = (ShareModle) share.getSerializableExtra("sharemodel");
        assertEquals("寒假如何规划孩子的学习", item.title);
        // The share URL is the server's article page with cityId=1 and aid=5002.
        assertEquals(AppTestSupport.server().baseUrl() + "/appweb/information/informaArticle.html?cityId=1&aid=5002", item.actionUrl);

        // The page's script registers each image with the bridge at each load (cached copy, then
        // network copy), then a tap reports the tapped one.
        InformationDetailActivity.JavaScriptInterface bridge =
                (InformationDetailActivity.JavaScriptInterface) shadowOf(web(article)).getJavascriptInterface("imagelistner");
        // Two rounds act out two page loads. The preview list asserted below has two entries, not
        // four, so registering the same URLs again on a new load must not duplicate them.
        for (int load = 0; load < 2; load++) {
            shadowOf(web(article)).getWebViewClient().onPageFinished(web(article), "about:blank");
            bridge.addImageUrl(IMG + "1.jpg");
            bridge.addImageUrl(IMG + "2.jpg");
        }
        // Tapping the second image must open the preview at index 1, with the full ordered list
        // passed as urls.
        bridge.openImage(IMG + "2.jpg");
        Activity preview = follow(article);
        assertTrue(preview instanceof ImagePreviewActivity);
        assertEquals(Arrays.asList(IMG + "1.jpg", IMG + "2.jpg"), preview.getIntent().getStringArrayListExtra("urls"));
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.image_preview_pager)).getCurrentItem());

        // An article with only a redirect to another article shows that one.
        InformationDetailActivity redirected = AppTestSupport.start(InformationDetailActivity.class,
                new Intent().putExtra("aid", "5006"));
        // Aid 5006 holds only a redirect, so the loaded HTML must be the article it points to.
        assertTrue(shadowOf(web(redirected)).getLastLoadDataWithBaseURL().data.contains("高考志愿填报指南"));
    }

    @Test
    public void aSourceWithAGreaterThanSignShowsAndARedirectWithoutPageShowsNothing() {
        InformationDetailActivity article = AppTestSupport.start(InformationDetailActivity.class, new Intent().putExtra("aid", "5009"));
        // The source text contains '>', which must appear as &gt; inside the markup while the
        // brackets of the surrounding tag stay intact.
        assertTrue(shadowOf(web(article)).getLastLoadDataWithBaseURL().data.contains(">升学频道&gt;高考专题<"));
        InformationDetailActivity redirected = AppTestSupport.start(InformationDetailActivity.class, new Intent().putExtra("aid", "5010"));
        // Aid 5010 redirects to no page, so nothing is ever loaded and the last loaded data is
        // null.
        assertNull(shadowOf(web(redirected)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void guestFavouriteGoesToLoginAndCompletesAfterIt() {
        FragmentActivity main = (FragmentActivity) NewsScreens.main();
        InformationDetailActivity article = openSecondArticle(main);
        click(article, R.id.activity_information_detail_collect_container);
        // A guest's tap starts SMS login instead of favouriting.
        Activity login = follow(article);
        assertTrue(login instanceof LoginSmsCodeActivity);
        String userId = NewsScreens.login(login, "13700000002");
        // The favourite reaches the server only some time after login, so the test waits for the
        // count and then settles so the toast and icon updates run.
        AppTestSupport.waitFor(() -> AppTestSupport.server().favouriteCount(userId, "news") == 1);
        AppTestSupport.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.collect_select, collectIcon(article));
    }

    /** Opens the news tab and taps the first channel's second row, which turns grey as read. */
    private static InformationDetailActivity openSecondArticle(FragmentActivity main) {
        // Switches to the news tab and lays it out so that the pager's fragments and list rows
        // exist.
        click(main, R.id.rb_zixun);
        NewsScreens.layout(main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_information_viewpager);
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<item id>, so this
        // tag finds the fragment of the first channel.
        String tag = "android:switcher:" + R.id.fragment_information_viewpager + ":" + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(0);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.fragment_information_item_rycview);
        // The row at child index 2 must open aid 5002. peek leaves the intent queued so that
        // follow can start it next.
        list.getChildAt(2).findViewById(R.id.item_information_container).performClick();
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals("5002", next.getStringExtra("aid"));
        InformationDetailActivity article = (InformationDetailActivity) follow(main);
        // Lays out again after the article opens so the rebound row shows the read colour,
        // color_999999.
        NewsScreens.layout(main);
        TextView title = (TextView) list.getChildAt(2).findViewById(R.id.item_information_info_title);
        assertEquals("寒假如何规划孩子的学习", title.getText().toString());
        assertEquals(UIUtils.getColor(R.color.color_999999), title.getCurrentTextColor());
        return article;
    }

    private static CommonWebView web(Activity article) {
        return (CommonWebView) article.findViewById(R.id.activity_information_detail_webview);
    }

    private static int collectIcon(Activity article) {
        ImageView icon = (ImageView) article.findViewById(R.id.activity_information_detail_collect_img);
        // Identifies the icon by the resource id that Robolectric recorded when the drawable was
        // created.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
