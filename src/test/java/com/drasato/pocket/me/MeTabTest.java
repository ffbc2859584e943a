/*
 * Drives the me tab under Robolectric through the MeApp helpers. The tests check what a guest and
 * logged-in users see, and that a tap on a gated row sends a guest to SMS login and then goes on
 * to the tapped screen. They also check how picking a student code in the student-info list
 * updates both that screen and the me tab. Each test starts from the state the MeApp.Fresh rule
 * sets up, and the phone number passed to login picks the account whose name and codes the
 * assertions expect.
 */
package com.drasato.pocket.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CourseTableActivity;
import com.drasato.pocket.activity.LoginEnrolmentPhoneActivity;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.activity.QrShowWebviewActivity;
import com.drasato.pocket.activity.UserInfoActitity;
import com.drasato.pocket.manger.UserPhotoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The me tab and student info: guest, gated entries, switching and binding student codes. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Applies around every test, so the guest test can expect no login to be left over from
     * another test.
     */
    @Rule
    public final MeApp.Fresh fresh = new MeApp.Fresh();

    @Test
    public void guestSeesLogInAndAGatedTapGoesOnAfterLogin() {
        // Nothing has logged in yet, so the tab shows the log-in label and hides the student-code
        // line.
        Activity main = MeApp.meTab();
        assertEquals("登录/注册", MeApp.text(main, R.id.tv_me_name));
        assertEquals(View.GONE, main.findViewById(R.id.tv_me_studentcode).getVisibility());

        // The timetable row needs a login: SMS login must come next, and only after logging in
        // there does CourseTableActivity follow. The tab then shows the account's name and first
        // code.
        AppTestSupport.click(main, R.id.rl_me_table);
        MeApp.login(MeApp.next(main, LoginSmsCodeActivity.class), "13800000000");
        MeApp.next(main, CourseTableActivity.class);
        assertEquals("张小明", MeApp.text(main, R.id.tv_me_name));
        assertEquals("BJ2017001", MeApp.text(main, R.id.tv_me_studentcode));
    }

    @Test
    public void anObserverLeavingOnAPhotoUploadLetsTheNextOneHearIt() {
        // A one-slot array lets the lambda, which can capture only effectively final locals,
        // record the URL it receives.
        final String[] heard = {null};
        // The first observer removes itself from inside its own callback, while the manager is
        // still notifying. The assertion checks that the second observer is still reached.
        UserPhotoManager.getInstance().addObserver(new UserPhotoManager.PhotoObserver() {
            public void onUploadPhotoSuccessed(String url) {
                UserPhotoManager.getInstance().deleteObserver(this);
            }
        });
        UserPhotoManager.getInstance().addObserver(url -> heard[0] = url);
        UserPhotoManager.getInstance().notifyPhotoUploadSuccessed("http://img.pocketapp.example/head/U10001.jpg");
        assertEquals("http://img.pocketapp.example/head/U10001.jpg", heard[0]);
    }

    @Test
    public void switchingTheStudentUpdatesTheMeTab() {
        // Logging in before the tab is opened means the tab is built already showing this account.
        MeApp.login("13800000000");
        Activity main = MeApp.meTab();
        AppTestSupport.click(main, R.id.ll_me_info);
        Activity info = MeApp.next(main, UserInfoActitity.class);
        assertEquals("张小明", MeApp.text(info, R.id.tv_student_name));
        assertEquals("BJ2017001", MeApp.text(info, R.id.tv_student_number));
        assertEquals("北京中关村学校", MeApp.text(info, R.id.tv_school_name));
        assertEquals("13800000000", MeApp.text(info, R.id.tv_phone_or_email_value));

        // Row 1 must be the second code and row 2 the entry for other codes; the last step uses
        // row 2 to reach binding.
        ListView codes = MeApp.studentCodes(info);
        assertEquals("BJ2017002", MeApp.rowTexts(codes, 1).get(0));
        assertEquals("其他学员号", MeApp.rowTexts(codes, 2).get(0));
        // Picking row 1 must update the number and school on the info screen and also the me tab
        // that is still alive behind it.
        MeApp.pick(codes, 1);
        assertEquals("BJ2017002", MeApp.text(info, R.id.tv_student_number));
        assertEquals("上海徐汇学校", MeApp.text(info, R.id.tv_school_name));
        assertEquals("BJ2017002", MeApp.text(main, R.id.tv_me_studentcode));

        // Row 2 leads to the enrolment-phone screen instead of switching code.
        MeApp.pick(MeApp.studentCodes(info), 2);
        MeApp.next(info, LoginEnrolmentPhoneActivity.class);
    }

    @Test
    public void withoutStudentCodesStudentInfoAndQrOfferBinding() {
        // This account has no student codes, so the info screen and the QR page both show the
        // no-code panel with a bind action.
        MeApp.login("13300000001");
        Activity main = MeApp.meTab();
        assertEquals(View.GONE, main.findViewById(R.id.tv_me_studentcode).getVisibility());
        AppTestSupport.click(main, R.id.ll_me_info);
        Activity info = MeApp.next(main, UserInfoActitity.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_no_student_code).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.iv_icon).getVisibility());
        assertEquals("绑定学员号", MeApp.text(info, R.id.tv_do));
        AppTestSupport.click(info, R.id.tv_do);
        MeApp.next(info, LoginEnrolmentPhoneActivity.class);

        // Back on the me tab, the QR row behaves the same way: its bind button goes to the same
        // screen.
        AppTestSupport.click(main, R.id.rl_me_qrcode);
        Activity qr = MeApp.next(main, QrShowWebviewActivity.class);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.ll_no_student_code).getVisibility());
        AppTestSupport.click(qr, R.id.tv_do);
        MeApp.next(qr, LoginEnrolmentPhoneActivity.class);
    }
}
