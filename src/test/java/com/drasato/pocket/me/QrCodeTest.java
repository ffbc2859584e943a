/*
 * Checks the URL that the QR page loads into its WebView and the page the server returns for it.
 * For a student, the query carries the chosen student code and changes when another code is
 * picked. For a teacher, it carries the teacher code, the name and a timestamp, and the teacher's
 * timetable lists their lessons. loaded reads the last URL the shadowed WebView received, and
 * MeApp.fetch retrieves that URL so the test can assert on the server's text.
 */
package com.drasato.pocket.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CourseTableActivity;
import com.drasato.pocket.activity.QrShowWebviewActivity;
import com.drasato.pocket.utils.UrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The QR page of a student or a teacher, signed so that the server draws it; a teacher's own lessons. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    @Rule
    public final MeApp.Fresh fresh = new MeApp.Fresh();

    @Test
    public void studentQrIsSignedAndFollowsTheChosenStudent() throws Exception {
        MeApp.login("13800000000");
        Activity main = MeApp.meTab();
        AppTestSupport.click(main, R.id.rl_me_qrcode);
        Activity qr = MeApp.next(main, QrShowWebviewActivity.class);
        String url = loaded(qr);
        // The URL must begin with the student endpoint, the method and the first code, followed by
        // '&' because more parameters follow; fetching it shows the server accepts the whole
        // query.
        assertTrue(url, url.startsWith(UrlConstants.QRCreatStudentUrl + "?method=GetStudentLatestPcl&studentCode=BJ2017001&"));
        assertTrue(MeApp.fetch(url).contains("学员号：BJ2017001"));

        // Picking row 1 reloads the page. The name is compared in its Uri.encode form because it
        // travels URL-encoded, and schoolId follows the newly chosen code.
        MeApp.pick(MeApp.studentCodes(qr), 1);
        url = loaded(qr);
        assertTrue(url, url.contains("studentCode=BJ2017002&studentName=" + Uri.encode("张小明") + "&schoolId=2&"));
        assertTrue(MeApp.fetch(url).contains("学员号：BJ2017002"));
    }

    @Test
    public void aTeacherGetsATeacherQrSignedWithTheServerTimeAndTheirLessons() throws Exception {
        MeApp.login("13600000000");
        Activity main = MeApp.meTab();
        assertEquals("李华", MeApp.text(main, R.id.tv_me_name));
        assertEquals("T1001", MeApp.text(main, R.id.tv_me_studentcode));
        AppTestSupport.click(main, R.id.rl_me_qrcode);
        Activity qr = MeApp.next(main, QrShowWebviewActivity.class);
        // The teacher URL is loaded only some time after the screen opens, so the test waits until
        // the WebView has recorded one.
        AppTestSupport.waitFor(() -> loaded(qr) != null);
        String url = loaded(qr);
        assertTrue(url, url.startsWith(UrlConstants.QRCreatTeacherUrl + "?method=GetTeacherQrCode&teacherCode=T1001&teacherName=" + Uri.encode("李华") + "&"));
        // now must be a yyyy-MM-ddTHH:mm:ss timestamp with no zone or fraction, with other
        // parameters on both sides of it.
        assertTrue(url, url.matches(".*&now=\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d&.*"));
        String page = MeApp.fetch(url);
        assertTrue(page, page.contains("教师编号：T1001"));

        // a teacher's timetable lists the lessons they teach, with their students
        AppTestSupport.click(main, R.id.rl_me_table);
        // For a teacher, lv_course must have rows, and its first row must show a lesson code and a
        // student name.
        ListView lessons = (ListView) MeApp.next(main, CourseTableActivity.class).findViewById(R.id.lv_course);
        assertTrue(lessons.getCount() > 0);
        assertTrue(MeApp.rowTexts(lessons, 0).containsAll(Arrays.asList("SHGZ001", "张小明")));
    }

    @Test
    public void aNameWithAnAmpersandReachesTheServerWhole() throws Exception {
        MeApp.login("13300000105");
        Activity main = MeApp.meTab();
        AppTestSupport.click(main, R.id.rl_me_qrcode);
        // This account's name contains '&'. The server page shows it escaped as &amp;, which
        // proves the name was encoded so the '&' did not split the query.
        String page = MeApp.fetch(loaded(MeApp.next(main, QrShowWebviewActivity.class)));
        assertTrue(page, page.contains("学员：米粒&amp;豆豆"));
    }

    /**
     * Returns null until the WebView has loaded a URL, which is the condition the teacher test
     * waits on.
     */
    private static String loaded(Activity qr) {
        return shadowOf((WebView) qr.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
