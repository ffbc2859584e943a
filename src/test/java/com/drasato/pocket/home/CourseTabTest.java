/*
 * Checks the course tab of the main screen, started through Home and closed after each test. The
 * category row lists school stages, and the subject area shows, for the chosen category, each
 * subject heading followed by its chips. A grade chip opens SearchResultActivity with a category
 * code and attribute, while some "全部" chips open a web page on the stub server. The second test
 * covers a start whose search token cannot be fetched, and a later start drawn from the cache
 * while the category address is dead.
 */
package com.drasato.pocket.home;

import static com.drasato.pocket.AppTestSupport.click;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.MainActivity;
import com.drasato.pocket.activity.SearchResultActivity;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UrlConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The course tab's categories and subject chips, which open search results or web pages. */
@RunWith(RobolectricTestRunner.class)
public class CourseTabTest {
    /**
     * Expected subject-area texts for the first category, in layout order; "全部" appears twice, so
     * a list and not a set is compared.
     */
    private static final List<String> PRIMARY = Arrays.asList("小学数学", "全部", "三年级", "四年级", "五年级", "小学英语", "全部", "三年级", "五年级");

    @Before
    public void setUp() {
        Home.reset();
    }

    @After
    public void tearDown() {
        Home.close();
    }

    @Test
    public void categoriesShowTheirSubjectsAndChipsOpenResultsOrPages() {
        MainActivity main = Home.start();
        click(main, R.id.rb_course);
        View categories = main.findViewById(R.id.fragment_course_category_view);
        View subjects = main.findViewById(R.id.fragment_course_subject_view);
        assertEquals(Arrays.asList("小学", "初中", "高中"), Home.texts(categories));
        assertEquals(PRIMARY, Home.texts(subjects));
        // The grade chip opens search results with the subject's category code and the grade
        // attribute.
        Home.tapText(subjects, "四年级");
        Intent results = Home.next(main, SearchResultActivity.class);
        assertEquals("XX-SX", results.getStringExtra("search_categorycode"));
        assertEquals("G4", results.getStringExtra("search_attr"));

        Home.tapText(categories, "初中");
        assertEquals(Arrays.asList("初中物理", "全部", "初二", "初三", "中考冲刺", "全部"), Home.texts(subjects));
        // Only the second child of the subject view is searched, because tapText on the whole view
        // would hit its first "全部".
        Home.tapText(((ViewGroup) subjects).getChildAt(1), "全部");
        assertEquals(AppTestSupport.server().baseUrl() + "/appweb/souke/zhongkao.html",
                Home.next(main, CommonWebViewActivity.class).getStringExtra("URL"));
    }

    @Test
    public void withoutTokenTheTabStaysEmptyAndLaterTheCacheIsDrawnOnce() {
        // No token and a dead token address leave the course tab with nothing to draw.
        Constants.SEARCH_CLASS_TOKEN = null;
        UrlConstants.GET_SEARCH_CALSS_TOKEN = AppTestSupport.DEAD;
        MainActivity main = Home.start();
        click(main, R.id.rb_course);
        assertEquals(Collections.emptyList(), Home.texts(main.findViewById(R.id.fragment_course_category_view)));
        Home.close();

        // This plain start and close sits between the failing start and the cached one, so the
        // third start can draw what this run stored.
        Home.start();
        Home.close();
        UrlConstants.GET_NAVCATEGORY_BYCITY = AppTestSupport.DEAD;
        main = Home.start();
        click(main, R.id.rb_course);
        // With the category address dead, these texts can only come from the cache; exact list
        // equality also shows the cached categories are drawn once, not repeated.
        assertEquals(Arrays.asList("小学", "初中", "高中"), Home.texts(main.findViewById(R.id.fragment_course_category_view)));
        assertEquals(PRIMARY, Home.texts(main.findViewById(R.id.fragment_course_subject_view)));
    }
}
