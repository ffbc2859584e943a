/*
 * Walks the enrolment-phone login for a logged-out guest. The lookup screen takes a phone and a
 * student name, tapping login opens the SMS-code screen, and the code the stub server last sent
 * decides the result. setUp and codeScreen share the lookup screen through the field find, and
 * codeScreen stops before the final tap so each case can change the code or a URL first. The cases
 * check a bound, logged-in student and the student-code service it starts, loading dialogs closed
 * after requests that get no answer, and the refusals: no student, a wrong code, several students,
 * and the register link.
 */
package com.drasato.pocket.accounts;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.accounts.Accounts.tap;
import static com.drasato.pocket.accounts.Accounts.text;
import static com.drasato.pocket.accounts.Accounts.toast;
import static com.drasato.pocket.accounts.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.LoginEnrolmentPhoneSmsCodeActivity;
import com.drasato.pocket.activity.RegisterActivity;
import com.drasato.pocket.service.GetStudentCodeService;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Enrolment phone and student name find the student, an SMS code binds the student and logs in. */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentLoginTest {
    private StubServer server;
    /**
     * The lookup screen opened from the guest login screen's enrolment-phone link; every test
     * starts from it.
     */
    private Activity find;

    @Before
    public void setUp() {
        server = Accounts.loggedOut();
        find = tap(Accounts.guestLogin(), R.id.tv_enrolment_phone);
    }

    private Activity codeScreen(String phone, String name) {
        type(find, R.id.edt_phone, phone);
        type(find, R.id.edt_name, name);
        Activity code = tap(find, R.id.btn_login);
        assertEquals(LoginEnrolmentPhoneSmsCodeActivity.class, code.getClass());
        // The phone is shown masked as its first three digits, four stars, then the digits from
        // index 7, so an 11-digit number keeps only its last four.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(code, R.id.tv_phone));
        type(code, R.id.edt_code, server.lastSmsCode(phone));
        return code;
    }

    @Test
    public void studentIsBoundAndLoggedIn() {
        Activity code = codeScreen("13900001001", "陈小东");
        click(code, R.id.btn_login);
        // Login type "2" is what the cache holds after an enrolment login.
        Accounts.loggedIn(code, server.userIdOf("13900001001"), "2");
        assertTrue(server.studentCodesOf(Constants.USER_ID).contains("BJ2019101"));
        assertEquals("陈小东", Accounts.cached("KEY_NICKNAME"));

        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and started by hand; waiting until it stops itself lets it fill
        // USER_CODES.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("BJ2019101", started.getStringExtra("studentCode"));
        GetStudentCodeService service = Robolectric.buildService(GetStudentCodeService.class, started).create().startCommand(0, 1).get();
        AppTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("BJ2019101", Constants.USER_CODES.get(0).userCode);
    }

    @Test
    public void requestsWithoutAnAnswerCloseTheLoadingDialog() {
        type(find, R.id.edt_phone, "13900001001");
        type(find, R.id.edt_name, "陈小东");
        // The URL is switched after typing and before the tap, so only the lookup request goes to
        // AppTestSupport.DEAD, and the loading dialog it opened must be closed afterwards.
        UrlConstants.GET_STUCODE_BY_PHONE_NAME = AppTestSupport.DEAD;
        click(find, R.id.btn_login);
        AppTestSupport.server();
        assertFalse(Accounts.loading());

        Activity code = codeScreen("13900001001", "陈小东");
        // Only the bind request goes to AppTestSupport.DEAD here; with no answer, the dialog must
        // close and nobody may be logged in.
        UrlConstants.BIND_STUENT_CODE = AppTestSupport.DEAD;
        click(code, R.id.btn_login);
        AppTestSupport.server();
        assertFalse(Accounts.loading());
        assertNull(Constants.USER_ID);
    }

    @Test
    public void noStudentSeveralStudentsWrongCodeAndRegisterLink() {
        type(find, R.id.edt_phone, "13900001003");
        type(find, R.id.edt_name, "无此人");
        click(find, R.id.btn_login);
        assertEquals(UIUtils.getString(R.string.find_nobody), toast());

        // This phone and name match more than one student on the stub server, which the app only
        // reports after a correct code.
        Activity code = codeScreen("13700000000", "王小丽");
        type(code, R.id.edt_code, "wrong");
        click(code, R.id.btn_login);
        assertEquals("验证码错误", toast());

        type(code, R.id.edt_code, server.lastSmsCode("13700000000"));
        click(code, R.id.btn_login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("多个学员"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        assertEquals("tel:400-000-0000", shadowOf(code).getNextStartedActivity().getDataString());
        assertNull(Constants.USER_ID);

        // The header's right button opens registration and closes the code screen.
        assertEquals(RegisterActivity.class, tap(code, R.id.headbar_right_btn_container).getClass());
        assertTrue(code.isFinishing());
    }
}
