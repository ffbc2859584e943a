/*
 * Covers the search results screen, reached by typing a keyword on the search screen opened from
 * the main screen. Tests walk the drop-down menu for sort, category, place and filter, load more
 * pages with an upward swipe, open the class-detail web page, and check empty results. They also
 * check that a new category or keyword drops earlier filters and that a failed load-more stops its
 * indicator. A new keyword is entered by starting the search screen for a result and handing its
 * result back by hand. Every assertion reads visible titles after a layout, so only shown rows
 * count.
 */
package com.drasato.pocket.search;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.AppTestSupport.follow;
import static com.drasato.pocket.search.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.SearchActivity;
import com.drasato.pocket.activity.SearchResultActivity;
import com.drasato.pocket.manger.UserInfoManager;
import com.drasato.pocket.model.SearchClassCityInfo;
import com.drasato.pocket.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** Search results with sort, category, place and filter menus, paging, and the class-detail page. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    private Activity main;

    @Before
    public void setUp() {
        main = Screens.main();
    }

    /**
     * IME_ACTION_SEARCH is sent straight to the field, the same as pressing the keyboard's search
     * key.
     */
    private static void type(Activity search, String word) {
        EditText edit = (EditText) search.findViewById(R.id.activity_search_class_edt);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.settle();
    }

    /**
     * Opens search from the main screen, types the word, and follows the results activity that
     * search started.
     */
    private SearchResultActivity results(String word) {
        click(main, R.id.ll_class_search);
        Activity search = follow(main);
        type(search, word);
        return (SearchResultActivity) follow(search);
    }

    /** A new keyword typed on the search screen that the results screen opens for its answer. */
    private static void newKeyword(Activity results, String word) {
        // The results screen starts search for a result. Robolectric records that intent, and the
        // test builds the activity from it so search knows it must return a keyword.
        click(results, R.id.activity_search_result_class_txt);
        ShadowActivity.IntentForResult asked = shadowOf(results).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        AppTestSupport.settle();
        type(search, word);
        // Search must finish after a valid keyword. Its result code and intent are then passed to
        // receiveResult, which plays the return to the results screen.
        assertTrue(search.isFinishing());
        shadowOf(results).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppTestSupport.settle();
    }

    private static List<String> titles(Activity results) {
        return Screens.words(results, R.id.item_search_result_title);
    }

    private static View menu(Activity results) {
        return results.findViewById(R.id.activity_search_result_dropdownmenu);
    }

    @Test
    public void keywordSortPlaceCategoryFilterMoreAndDetail() {
        SearchResultActivity results = results("英语");
        assertEquals(Arrays.asList("小学五年级英语阅读班", "小学三年级英语启蒙班"), titles(results));

        newKeyword(results, "数学");
        assertEquals(Arrays.asList("小学三年级数学思维提高班", "小学四年级数学同步班", "高一数学函数精讲班", "高二数学导数提高班"), titles(results));

        tap(results, menu(results), "默认排序");
        tap(results, menu(results), "价格最高");
        // Sorting by highest price puts the two high-school classes ahead of the primary ones.
        assertEquals(Arrays.asList("高一数学函数精讲班", "高二数学导数提高班", "小学三年级数学思维提高班", "小学四年级数学同步班"), titles(results));

        tap(results, menu(results), "上课地点");
        tap(results, menu(results), "朝阳区");
        tap(results, menu(results), "全部");
        // Picking 朝阳区 and then 全部 keeps only the two classes in that district.
        assertEquals(Arrays.asList("高二数学导数提高班", "小学四年级数学同步班"), titles(results));

        tap(results, menu(results), "课程分类");
        tap(results, menu(results), "高中");
        tap(results, menu(results), "高中数学");
        assertEquals(Arrays.asList("高一数学函数精讲班", "高二数学导数提高班"), titles(results));
        // The header row shows the chosen sort and category in place of their headings, while
        // place and filter keep their headings.
        assertEquals(Arrays.asList("价格最高", "高中数学", "上课地点", "筛选"), Screens.words(((ViewGroup) menu(results)).getChildAt(0)));

        tap(results, menu(results), "筛选");
        tap(results, menu(results), "秋季");
        tap(results, menu(results), "确定");
        // The 秋季 filter applies on top of the sort, place and category choices, leaving one class.
        assertEquals(Arrays.asList("高一数学函数精讲班"), titles(results));

        // Swiping up with a single result loads nothing more, so the list is unchanged.
        Screens.push(results, results.findViewById(R.id.view_serch_result_refresh_layout));
        assertEquals(Arrays.asList("高一数学函数精讲班"), titles(results));

        tap(results, results.findViewById(R.id.view_serch_result_rcyview), "高一数学函数精讲班");
        Intent page = shadowOf(results).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL is the failure message, so a mismatch shows the whole URL. Only its suffix, with
        // city id 1 and the class code, is checked.
        assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").endsWith("/appweb/souke/classDetails.html?cityId=1&sCode=BJGZ001"));
    }

    @Test
    public void noResultsResetAndSecondPage() {
        SearchResultActivity results = results("围棋");
        // A keyword with no matches shows the empty container and hides the refresh layout.
        assertEquals(View.VISIBLE, results.findViewById(R.id.view_serch_result_no_data_container).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.view_serch_result_refresh_layout).getVisibility());

        results = results("数学");
        tap(results, menu(results), "筛选");
        tap(results, menu(results), "周六");
        tap(results, menu(results), "确定");
        assertEquals(Arrays.asList("小学三年级数学思维提高班", "高一数学函数精讲班"), titles(results));
        tap(results, menu(results), "筛选");
        tap(results, menu(results), "重置");
        tap(results, menu(results), "确定");
        // Reset followed by confirm brings back all four math classes.
        assertEquals(4, titles(results).size());

        // Switching to city id "3" gives a result set large enough to page.
        UserInfoManager.getInstance().setSelectedCityInfo(new SearchClassCityInfo("3", "广州", "guangzhou", "GZ"));
        results = results("广州");
        List<String> first = titles(results);
        // The first page holds 15 titles. One push adds the remaining 3, for 18, and keeps the
        // first 15 in order. A third push finds no more.
        assertEquals(15, first.size());
        View refresh = results.findViewById(R.id.view_serch_result_refresh_layout);
        Screens.push(results, refresh);
        List<String> all = titles(results);
        assertEquals(18, all.size());
        assertEquals(first, all.subList(0, 15));
        assertEquals("广州初中物理第18期", all.get(17));
        Screens.push(results, refresh);
        assertEquals(all, titles(results));
    }

    @Test
    public void newCategoryAndNewKeywordDropOldFilters() {
        SearchResultActivity results = results("数学");
        tap(results, menu(results), "筛选");
        tap(results, menu(results), "高二");
        tap(results, menu(results), "确定");
        assertEquals(Arrays.asList("高二数学导数提高班"), titles(results));
        tap(results, menu(results), "课程分类");
        tap(results, menu(results), "高中");
        tap(results, menu(results), "高中数学");
        tap(results, menu(results), "筛选");
        tap(results, menu(results), "重置");
        tap(results, menu(results), "筛选");
        tap(results, menu(results), "筛选");
        tap(results, menu(results), "确定");
        // Choosing a new category dropped the 高二 filter. After reset and confirm both high-school
        // classes are listed.
        assertEquals(Arrays.asList("高一数学函数精讲班", "高二数学导数提高班"), titles(results));

        tap(results, menu(results), "筛选");
        tap(results, menu(results), "周六");
        tap(results, menu(results), "确定");
        assertEquals(Arrays.asList("高一数学函数精讲班"), titles(results));
        newKeyword(results, "英语");
        // The English results match the unfiltered list from the first test, so the 周六 filter did
        // not carry over to the new keyword.
        assertEquals(Arrays.asList("小学五年级英语阅读班", "小学三年级英语启蒙班"), titles(results));
    }

    @Test
    public void failedLoadMoreStopsItsIndicator() {
        SearchResultActivity results = results("数学");
        String token = Constants.SEARCH_CLASS_TOKEN;
        // The real token is saved and restored after the push so only this load-more request is
        // made with the bad value.
        Constants.SEARCH_CLASS_TOKEN = "expired";
        View refresh = results.findViewById(R.id.view_serch_result_refresh_layout);
        Screens.push(results, refresh);
        Constants.SEARCH_CLASS_TOKEN = token;
        assertEquals(4, titles(results).size());
        // The list keeps its four titles, and the footer shows the load label again rather than
        // staying in its loading state.
        assertTrue(Screens.words(refresh).contains(results.getString(R.string.news_push_load_label)));
    }
}
