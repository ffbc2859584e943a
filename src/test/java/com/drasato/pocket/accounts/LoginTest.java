/*
 * Exercises each login screen a guest can reach from a gated entry, against the stub server. The
 * first screen opened is the SMS-code login; passport() follows its link to the password login.
 * remembered() fills the cache as an earlier login would, so the app opens a re-login screen
 * instead, picked by the stored login type. Each case types into fields and taps, then checks
 * either who is logged in and which login type was cached, or the toast and that nobody is logged
 * in. Failing requests are produced by pointing a URL at AppTestSupport.DEAD before the tap.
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

import android.app.Activity;
import android.os.Looper;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.LoginAgainEnrolmentPhoneActivity;
import com.drasato.pocket.activity.LoginAgainPassportActivity;
import com.drasato.pocket.activity.LoginAgainSmsCodeActivity;
import com.drasato.pocket.activity.LoginAgainThirdActivity;
import com.drasato.pocket.activity.LoginPassportActivity;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.gensee.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** Password login, SMS-code login and re-login, from what a gated entry opens for a guest. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Used for both the SMS-code login and the SMS re-login, so the masked text and the server's
     * last code refer to one number.
     */
    private static final String PHONE = "13900001002";
    private StubServer server;

    @Before
    public void setUp() {
        server = Accounts.loggedOut();
    }

    /**
     * Fails at once if the guest screen is not the SMS-code login or if its link does not open the
     * password login.
     */
    private Activity passport() {
        Activity sms = Accounts.guestLogin();
        assertEquals(LoginSmsCodeActivity.class, sms.getClass());
        Activity login = tap(sms, R.id.tv_passport_login);
        assertEquals(LoginPassportActivity.class, login.getClass());
        return login;
    }

    /** What the last login left in the cache, then what a gated entry opens. */
    private Activity remembered(String type, String user, String nickName) {
        // The stored type chooses the screen: "1" password, "2" enrolment phone, "3" SMS code, "4"
        // third party, as the tests below assert; the third-login type is written with the same
        // value in every case.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("KEY_LOGINTYPE", type);
        cache.put("KEY_USER", user);
        cache.put("KEY_NICKNAME", nickName);
        cache.put("KEY_THIRDLOGINTYPE", "50");
        return Accounts.guestLogin();
    }

    @Test
    public void passwordLoginSavesSessionAndClosesTheScreen() {
        // A one-element array lets the anonymous observer count its calls; exactly one onLogined
        // is expected for one login.
        final int[] told = {0};
        UserLoginManager.getInstance().addObserver(new UserLoginManager.LoginStatObserver() {
            public void onLogined() {
                told[0]++;
            }

            public void onChanged() {
            }

            public void onExited() {
            }
        });
        Activity login = passport();
        type(login, R.id.edt_user, "demo@pocketapp.example");
        type(login, R.id.edt_password, "123456");
        click(login, R.id.btn_login);
        // Login type "1" is what the cache holds after a password login, and also after register
        // and reset.
        Accounts.loggedIn(login, "U10001", "1");
        assertEquals(1, told[0]);
        assertEquals("13800000000", Constants.MOBILE);
        // Every student code the server holds for the user must have been loaded.
        assertEquals(server.studentCodesOf("U10001").size(), Constants.USER_CODES.size());
        // A non-empty userLoginInfo is the saved session that SessionTest writes by hand and the
        // splash restores at start.
        assertFalse(UIUtils.getString("userLoginInfo").isEmpty());
    }

    @Test
    public void teacherWithoutSchoolsLogsIn() {
        Activity login = passport();
        type(login, R.id.edt_user, "13300000000");
        type(login, R.id.edt_password, "123456");
        click(login, R.id.btn_login);
        Accounts.loggedIn(login, "U10004", "1");
        // The saved session JSON carries identity "1" for this account.
        assertTrue(UIUtils.getString("userLoginInfo").contains("\"identity\":\"1\""));
    }

    @Test
    public void passwordLoginRefusesBadAccountAndWrongPassword() {
        Activity login = passport();
        // A five-digit account fails the phone-or-email format check and gets its own toast.
        type(login, R.id.edt_user, "13800");
        type(login, R.id.edt_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(UIUtils.getString(R.string.tip_login_passport_valid_phone_email), toast());
        type(login, R.id.edt_user, "13800000000");
        type(login, R.id.edt_password, "1234567");
        click(login, R.id.btn_login);
        assertEquals("账号或密码错误", toast());
        // A wrong password keeps the screen open and leaves USER_ID unset.
        assertFalse(login.isFinishing());
        assertNull(Constants.USER_ID);
    }

    @Test
    public void smsCodeCountsDownAndLogsIn() {
        Activity login = Accounts.guestLogin();
        type(login, R.id.edt_phone, PHONE);
        click(login, R.id.get_reg_code);
        assertEquals(UIUtils.getString(R.string.send_sms), toast());
        // Sending the code disables the button until the countdown ends.
        assertFalse(login.findViewById(R.id.get_reg_code).isEnabled());
        // Advancing the main looper by 62 seconds runs the countdown to its end, after which the
        // button shows the resend text and is enabled again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals(UIUtils.getString(R.string.verificationcode_repost), text(login, R.id.get_reg_code));
        assertTrue(login.findViewById(R.id.get_reg_code).isEnabled());

        type(login, R.id.edt_code, server.lastSmsCode(PHONE));
        click(login, R.id.btn_login);
        // Login type "3" marks an SMS-code login, and the cached user is the phone.
        Accounts.loggedIn(login, server.userIdOf(PHONE), "3");
        assertEquals(PHONE, Accounts.cached("KEY_USER"));
    }

    @Test
    public void smsLoginRefusesBadPhoneAndWrongCode() {
        Activity login = Accounts.guestLogin();
        // A seven-digit phone is refused before any code is sent.
        type(login, R.id.edt_phone, "1390000");
        click(login, R.id.get_reg_code);
        assertEquals("手机号格式不正确", toast());
        type(login, R.id.edt_phone, PHONE);
        // Picks a code that cannot match: if the server's last code for the phone is 000000 the
        // test types 111111, otherwise it types 000000.
        type(login, R.id.edt_code, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        click(login, R.id.btn_login);
        assertEquals("验证码错误", toast());
        assertNull(Constants.USER_ID);
    }

    @Test
    public void passwordReLogin() {
        Activity again = remembered("1", "13800000000", "张同学");
        assertEquals(LoginAgainPassportActivity.class, again.getClass());
        assertEquals("张同学", text(again, R.id.tv_nickname));
        // The account text masks the stored user down to its first three and last four digits.
        assertEquals("请输入账号 138****0000 的密码", text(again, R.id.tv_account));
        type(again, R.id.edt_password, "123456");
        click(again, R.id.btn_login);
        Accounts.loggedIn(again, "U10001", "1");
    }

    @Test
    public void enrolmentPhoneReLoginSendsOneSms() {
        Activity again = remembered("2", "13800000000", "张小明");
        assertEquals(LoginAgainEnrolmentPhoneActivity.class, again.getClass());
        assertEquals("验证码将发送到报名手机 138****0000", text(again, R.id.tv_account));
        click(again, R.id.get_reg_code);
        // Tapping get code shows exactly one toast, so only one SMS is requested.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(again.findViewById(R.id.get_reg_code).isEnabled());
        type(again, R.id.edt_code, server.lastSmsCode("13800000000"));
        click(again, R.id.btn_login);
        Accounts.loggedIn(again, "U10001", "2");
    }

    @Test
    public void reLoginRequestsWithoutAnAnswerCloseTheLoadingDialog() {
        Activity again = remembered("1", "13800000000", "张同学");
        type(again, R.id.edt_password, "123456");
        // Only the password login request goes to AppTestSupport.DEAD; the app then shows its
        // login-failure toast and must close the loading dialog.
        UrlConstants.U2_REGISTER_LOGIN = AppTestSupport.DEAD;
        click(again, R.id.btn_login);
        AppTestSupport.server();
        assertEquals("登录失败！", toast());
        assertFalse(Accounts.loading());

        // The same cache is overwritten with an enrolment login, so the next gated entry opens the
        // enrolment re-login screen.
        Activity enrolment = remembered("2", "13800000000", "张小明");
        click(enrolment, R.id.get_reg_code);
        type(enrolment, R.id.edt_code, server.lastSmsCode("13800000000"));
        UrlConstants.BIND_STUENT_CODE = AppTestSupport.DEAD;
        click(enrolment, R.id.btn_login);
        AppTestSupport.server();
        assertFalse(Accounts.loading());
        assertNull(Constants.USER_ID);
    }

    @Test
    public void smsAndThirdPartyReLoginScreens() {
        // An empty nickname and an empty user still open the right screens, and the third-party
        // screen shows its login label.
        Activity sms = remembered("3", PHONE, "");
        assertEquals(LoginAgainSmsCodeActivity.class, sms.getClass());
        assertEquals("验证码将发送到 139****1002", text(sms, R.id.tv_account));
        Activity third = remembered("4", "", "QQ用户");
        assertEquals(LoginAgainThirdActivity.class, third.getClass());
        assertEquals("QQ登录", text(third, R.id.tv_third_login));
    }
}
