/*
 * Drives third-party sign-in from the password screen under Robolectric, against a stub server
 * that starts logged out. Each test begins at the guest screen and taps through to the password
 * login, with fresh random QQ openid and Weibo uid system properties. QQ and Weibo taps open the
 * binding screen straight away. WeChat works through a SendAuth response handed to
 * WXEntryActivity, carrying a code the stub server issues for an openid. Binding takes a phone
 * number and password; a wrong password leaves the user on the binding screen with an error toast.
 */
package com.drasato.pocket.accounts;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.accounts.Accounts.tap;
import static com.drasato.pocket.accounts.Accounts.toast;
import static com.drasato.pocket.accounts.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.LoginAgainThirdActivity;
import com.drasato.pocket.activity.ThirdLoginBindActivity;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UrlConstants;
import com.drasato.pocket.view.LoadingDialog;
import com.drasato.pocket.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import stubserver.StubServer;

/** QQ, Weibo and WeChat login from the password screen; an unbound account is bound, then logs in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    /**
     * Kept so the WeChat test can ask this stub server for a login code.
     */
    private StubServer server;
    /**
     * The password login screen; tests check that it finishes once a bound login succeeds.
     */
    private Activity passport;

    @Before
    public void setUp() {
        server = Accounts.loggedOut();
        // Random ids give each test its own QQ and Weibo identity, so a binding made in one test
        // is not met by another.
        System.setProperty("pocket.qq.openid", "QQ" + UUID.randomUUID());
        System.setProperty("pocket.weibo.uid", "WB" + UUID.randomUUID());
        passport = tap(Accounts.guestLogin(), R.id.tv_passport_login);
    }

    @Test
    public void unboundQqAccountIsBoundThenLogsInAndAgain() {
        Activity bind = tap(passport, R.id.tv_qq);
        assertEquals(ThirdLoginBindActivity.class, bind.getClass());
        // The tap starts the binding screen rather than logging in, and a toast says the account
        // is not yet bound.
        assertEquals("该账号尚未绑定，请先绑定", toast());
        type(bind, R.id.edt_user, "13500000000");
        type(bind, R.id.edt_password, "123456");
        click(bind, R.id.btn_bind);
        // The first password is refused, so the binding screen stays open for a second try.
        assertEquals("账号或密码错误", toast());
        type(bind, R.id.edt_password, "654321");
        click(bind, R.id.btn_bind);
        // The second password binds the account and logs in; the password screen underneath
        // finishes and the cached login type is recorded.
        Accounts.loggedIn(bind, "U10003", "4");
        assertTrue(passport.isFinishing());
        assertEquals("50", Accounts.cached("KEY_THIRDLOGINTYPE"));

        // After an exit, the guest entry opens LoginAgainThirdActivity instead, whose flt_login
        // logs the same user back in with one tap.
        UserLoginManager.getInstance().exit();
        Activity again = Accounts.guestLogin();
        assertEquals(LoginAgainThirdActivity.class, again.getClass());
        click(again, R.id.flt_login);
        Accounts.loggedIn(again, "U10003", "4");
    }

    @Test
    public void weiboOpensBindingAndWeChatIsNotInstalled() {
        // The test environment has no WeChat installed, so the tap only shows the not-installed
        // toast.
        click(passport, R.id.tv_weixin);
        assertEquals("尚未安装微信，请安装后再试", toast());
        Activity bind = tap(passport, R.id.tv_weibo);
        // The binding intent carries the Weibo type code and, as extUid, the uid set in setUp.
        assertEquals(52, bind.getIntent().getIntExtra("thirdType", 0));
        assertEquals(System.getProperty("pocket.weibo.uid"), bind.getIntent().getStringExtra("extUid"));
    }

    @Test
    public void aQqLoginWithoutNetworkClosesItsLoadingDialog() {
        // With the login address dead, the QQ request fails; the loading dialog must be created
        // and dismissed, and no user id set.
        UrlConstants.U2_REGISTER_LOGIN = AppTestSupport.DEAD;
        click(passport, R.id.tv_qq);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Constants.USER_ID);
    }

    /** WeChat's answer after a sign-in, handed to the app's WXEntryActivity. */
    private void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        AppTestSupport.weChatAnswers(resp, WXEntryActivity.class);
    }

    @Test
    public void weChatCodeOfAnUnboundUserOpensBindingThenLogsIn() {
        // The stub server issues a code for this openid; the binding screen then opens with
        // WeChat's type code and the server's uid.
        weChatAnswers(server.weixinCode("oWX0001"));
        Activity bind = Accounts.next();
        assertEquals(ThirdLoginBindActivity.class, bind.getClass());
        assertEquals(51, bind.getIntent().getIntExtra("thirdType", 0));
        assertEquals("uWX0001", bind.getIntent().getStringExtra("extUid"));
        type(bind, R.id.edt_user, "13800000000");
        type(bind, R.id.edt_password, "123456");
        click(bind, R.id.btn_bind);
        Accounts.loggedIn(bind, "U10001", "4");
        assertTrue(passport.isFinishing());
    }

    @Test
    public void weChatCodeTheServerRefusesLogsNobodyIn() {
        // A code the server does not know yields the failure toast, starts no screen and leaves
        // USER_ID null.
        weChatAnswers("no-such-code");
        assertEquals("微信登录失败", toast());
        assertNull(shadowOf(passport.getApplication()).getNextStartedActivity());
        assertNull(Constants.USER_ID);
    }
}
