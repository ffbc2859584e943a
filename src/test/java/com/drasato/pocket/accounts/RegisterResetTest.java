/*
 * Covers registering from the guest login screen and resetting a password from the password
 * login's forgot-password popup. Both flows share passwordScreen, which takes a phone, asks the
 * stub server for a code and types the code the server sent. It then opens the password screen,
 * checks that a five-character password keeps the complete button off and six turn it on, and taps
 * it. The successful cases then expect a logged-in user with login type "1" and the new password
 * stored on the server. The refusal cases check the toasts and that the screen stays open.
 */
package com.drasato.pocket.accounts;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.accounts.Accounts.tap;
import static com.drasato.pocket.accounts.Accounts.tapPopup;
import static com.drasato.pocket.accounts.Accounts.toast;
import static com.drasato.pocket.accounts.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.activity.RegisterActivity;
import com.drasato.pocket.activity.RegisterSetPsdActivity;
import com.drasato.pocket.activity.ResetPwdSetPwdActivity;
import com.drasato.pocket.activity.RestPswGetCodeActivity;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Register (from the login screen) and reset password (forgot password on the password login). */
@RunWith(RobolectricTestRunner.class)
public class RegisterResetTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Accounts.loggedOut();
    }

    private Activity register() {
        Activity register = tap(Accounts.guestLogin(), R.id.headbar_right_btn_container);
        assertEquals(RegisterActivity.class, register.getClass());
        return register;
    }

    /**
     * Returns the password login rather than the popup's screen, so a test can open the
     * forgot-password popup again later.
     */
    private Activity forgotPassword() {
        Activity passport = tap(Accounts.guestLogin(), R.id.tv_passport_login);
        click(passport, R.id.tv_forget_password);
        return passport;
    }

    /** Phone, code from the server, then the password screen: under 6 characters cannot be sent. */
    private Activity passwordScreen(Activity first, String phone) {
        type(first, R.id.edt_phone, phone);
        click(first, R.id.get_reg_code);
        // The button turning disabled right after the tap shows the code request was accepted.
        assertFalse(first.findViewById(R.id.get_reg_code).isEnabled());
        type(first, R.id.edt_code, server.lastSmsCode(phone));
        Activity password = tap(first, R.id.btn_register);
        // abc12 has five characters, one short of the six the complete button needs; abc123 has
        // six.
        type(password, R.id.edt_password, "abc12");
        assertFalse(password.findViewById(R.id.btn_register_commplete).isEnabled());
        type(password, R.id.edt_password, "abc123");
        assertTrue(password.findViewById(R.id.btn_register_commplete).isEnabled());
        click(password, R.id.btn_register_commplete);
        return password;
    }

    @Test
    public void registerThenLoggedIn() {
        Activity register = register();
        Activity password = passwordScreen(register, "13900001010");
        assertEquals(RegisterSetPsdActivity.class, password.getClass());
        // The first register screen is closed as well, not only the password screen.
        Accounts.loggedIn(password, server.userIdOf("13900001010"), "1");
        assertTrue(register.isFinishing());
        assertEquals("abc123", server.passwordOf("13900001010"));
    }

    @Test
    public void registerRefusesBadPhoneRegisteredPhoneAndWrongCode() {
        Activity register = register();
        // Ten digits fail the phone format check, and the next phone is already registered on the
        // stub server.
        type(register, R.id.edt_phone, "1390000101");
        click(register, R.id.get_reg_code);
        assertEquals(UIUtils.getString(R.string.error_tip_phone_format), toast());
        type(register, R.id.edt_phone, "13800000000");
        click(register, R.id.get_reg_code);
        assertEquals("手机号已注册！", toast());
        type(register, R.id.edt_phone, "13900001011");
        // The code is typed without asking for one, so the server rejects it.
        type(register, R.id.edt_code, "000000");
        click(register, R.id.btn_register);
        assertEquals("验证码错误", toast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void codeCheckWithoutAnAnswerClosesTheLoadingDialog() {
        Activity register = register();
        type(register, R.id.edt_phone, "13900001012");
        type(register, R.id.edt_code, "123456");
        // With the login URL pointing at AppTestSupport.DEAD, the code check gets no answer, shows
        // the same wrong-code toast as a rejected code, and must close its loading dialog.
        UrlConstants.U2_REGISTER_LOGIN = AppTestSupport.DEAD;
        click(register, R.id.btn_register);
        AppTestSupport.server();
        assertEquals("验证码错误", toast());
        assertFalse(Accounts.loading());
    }

    @Test
    public void resetThenLoggedIn() {
        forgotPassword();
        // tapPopup reads the popup that forgotPassword has just shown.
        Activity reset = tapPopup(R.id.item_popupwindows_reset);
        assertEquals(RestPswGetCodeActivity.class, reset.getClass());
        Activity password = passwordScreen(reset, "13900001020");
        assertEquals(ResetPwdSetPwdActivity.class, password.getClass());
        // Resetting logs the user in under the stub server's id for that phone.
        Accounts.loggedIn(password, "U10901", "1");
        assertEquals("abc123", server.passwordOf("13900001020"));
    }

    @Test
    public void resetRefusesUnregisteredPhoneAndWrongCodeThenOffersSmsLogin() {
        Activity passport = forgotPassword();
        Activity reset = tapPopup(R.id.item_popupwindows_reset);
        type(reset, R.id.edt_phone, "13900001021");
        click(reset, R.id.get_reg_code);
        // An unregistered phone is refused when a code is requested, before any code is typed.
        assertEquals("该账号未被注册！", toast());
        type(reset, R.id.edt_phone, "13900001020");
        type(reset, R.id.edt_code, "000000");
        click(reset, R.id.btn_register);
        assertEquals("验证码错误", toast());

        // Tapping forgot password again on the kept password screen reopens the popup, whose code
        // item leads to the SMS-code login.
        click(passport, R.id.tv_forget_password);
        assertEquals(LoginSmsCodeActivity.class, tapPopup(R.id.item_popupwindows_code).getClass());
    }
}
