/*
 * Tests the search screen opened from the home tab. It shows hot words, then search history once
 * searches exist. A search can be typed, a hot word tapped, or a history entry tapped, and
 * clearing the history returns the screen to hot words. Each open follows the activity the main
 * screen started, and shown() lays the screen out before reading texts so the rows exist.
 */
package com.drasato.pocket.search;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.SearchActivity;
import com.drasato.pocket.activity.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The search screen from the home tab: hot words, history, the three ways to search, and clearing. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The first entry is the section heading, which the list shows as text along with the words.
     */
    private static final List<String> HOT = Arrays.asList("热门搜索", "数学", "英语", "物理", "中考");
    private Activity main;

    @Before
    public void setUp() {
        main = Screens.main();
    }

    private SearchActivity open() {
        click(main, R.id.ll_class_search);
        return (SearchActivity) follow(main);
    }

    private static List<String> shown(SearchActivity search) {
        Screens.layout(search);
        return Screens.words(search.findViewById(R.id.activity_search_history_rcyview));
    }

    private Intent type(SearchActivity search, String text) {
        EditText edit = (EditText) search.findViewById(R.id.activity_search_class_edt);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.settle();
        // Returns the next started activity, or null when the input was rejected.
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void hotWordsHistoryAndSearches() {
        SearchActivity search = open();
        assertEquals(HOT, shown(search));

        // Blank input starts nothing, shows a toast and leaves the screen open.
        assertEquals(null, type(search, "  "));
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        Intent results = type(search, "数 学");
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        // The keyword sent to the results screen has its inner space removed, while the history
        // below keeps the text as typed.
        assertEquals("数学", results.getStringExtra("search_keyword"));
        assertTrue(search.isFinishing());

        search = open();
        Screens.tap(search, search.findViewById(R.id.activity_search_history_rcyview), "英语");
        assertEquals("英语", shadowOf(search).getNextStartedActivity().getStringExtra("search_keyword"));

        search = open();
        // History lists the newest search first, then a clear entry. Tapping 数 学 there sends it
        // unchanged.
        assertEquals(Arrays.asList("热门搜索", "数学", "英语", "物理", "中考", "搜索历史", "英语", "数 学", "清除搜索历史"), shown(search));
        Screens.tap(search, search.findViewById(R.id.activity_search_history_rcyview), "数 学");
        assertEquals("数 学", shadowOf(search).getNextStartedActivity().getStringExtra("search_keyword"));

        search = open();
        Screens.tap(search, search.findViewById(R.id.activity_search_history_rcyview), "清除搜索历史");
        assertEquals(HOT, shown(search));
        search.finish();
        // The clear survives finishing and reopening the screen.
        assertEquals(HOT, shown(open()));
    }
}
