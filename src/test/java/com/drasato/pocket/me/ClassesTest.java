/*
 * Logs in, opens the me tab, and checks two screens reached from it: the timetable for this month
 * and the next, and the class list, whose first row opens a web class page. The checks rely on the
 * stub server's data for the logged-in phone and on MeApp helpers that open the next started
 * screen and read row texts.
 */
package com.drasato.pocket.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.ClassInfoActivity;
import com.drasato.pocket.activity.CourseTableActivity;
import com.drasato.pocket.activity.WebClassActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The timetable month by month, and my classes opening a class page. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {
    /**
     * Resets the shared app state before and after the test, and gives access to the stub server.
     */
    @Rule
    public final MeApp.Fresh fresh = new MeApp.Fresh();

    @Test
    public void timetableShowsAMonthThenTheNextAndMyClassesOpenTheirPages() throws Exception {
        MeApp.login("13800000000");
        Activity main = MeApp.meTab();
        AppTestSupport.click(main, R.id.rl_me_table);
        Activity table = MeApp.next(main, CourseTableActivity.class);
        Calendar month = Calendar.getInstance();
        // Set to the first of the month so that adding one month below lands on the first of the
        // next month, with no day-of-month clamping.
        month.set(Calendar.DAY_OF_MONTH, 1);
        checkLessons(table, month);
        // The right arrow moves the timetable forward one month, matching month.add below.
        AppTestSupport.click(table, R.id.btn_calendar_right_arrow);
        month.add(Calendar.MONTH, 1);
        checkLessons(table, month);

        AppTestSupport.click(main, R.id.rl_me_myclass);
        Activity classes = MeApp.next(main, ClassInfoActivity.class);
        assertEquals("张小明", MeApp.text(classes, R.id.tv_stu_name));
        assertEquals("男", MeApp.text(classes, R.id.tv_gender));
        ListView list = (ListView) classes.findViewById(R.id.lv_class_info);
        assertEquals(3, list.getCount());
        List<String> row = MeApp.rowTexts(list, 2);
        assertTrue(row.toString(), row.containsAll(Arrays.asList("上课中", "BJ2017002", "SHGZ001", "2026-09-05")));
        // Picks the first class; its code must reach the web page both as an intent extra and in
        // the page that loads.
        MeApp.pick(list, 0);
        Activity page = MeApp.next(classes, WebClassActivity.class);
        assertEquals("BJXX001", page.getIntent().getStringExtra("code"));
        String url = shadowOf((WebView) page.findViewById(R.id.web_class_activity_webview)).getLastLoadedUrl();
        // The URL the web view last loaded is fetched from the server directly, because
        // Robolectric's WebView does not render pages.
        assertTrue(MeApp.fetch(url).contains("班号：BJXX001"));
    }

    /** The month's label, and lessons of the first student's two classes, all within that month. */
    private static void checkLessons(Activity table, Calendar month) {
        // Calendar months start at 0, so 1 is added to get the number used in the label and in the
        // row dates.
        int m = month.get(Calendar.MONTH) + 1;
        assertEquals(month.get(Calendar.YEAR) + "年" + m + "月", MeApp.text(table, R.id.tv_calendar_month_year));
        ListView list = (ListView) table.findViewById(R.id.lv_course);
        assertTrue(list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            List<String> row = MeApp.rowTexts(list, i);
            // The second text in each row is its date, which must start with this month's number.
            assertTrue(row.toString(), row.get(1).startsWith(m + "月"));
            assertTrue(row.toString(), row.contains("BJXX001") || row.contains("BJXX003"));
        }
    }
}
