/*
 * Walks through the settings screen opened from the me tab. Clearing the cache needs a
 * confirmation. Changing the password leads to the reset-code screen. Logging out closes settings,
 * wipes the saved session and puts the me tab back to its guest view. A guest sees no log-out row
 * and must pass through SMS login before changing the password. Every confirmation goes through
 * confirm, which taps the latest dialog's confirm button.
 */
package com.drasato.pocket.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.LoginSmsCodeActivity;
import com.drasato.pocket.activity.RestPswGetCodeActivity;
import com.drasato.pocket.activity.SettingActivity;
import com.drasato.pocket.dao.CacheDao;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UIUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings change the password (after login), clear the cached city table and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final MeApp.Fresh fresh = new MeApp.Fresh();

    @Test
    public void clearCacheEmptiesTheCityTableAndLogoutClearsTheSession() {
        MeApp.login("13800000000");
        Activity main = MeApp.meTab();
        CacheDao cities = CacheDao.getInstance(main);
        // The city table must hold rows before clearing; otherwise the later isEmpty check would
        // prove nothing.
        assertFalse(cities.getAllCities().isEmpty());
        AppTestSupport.click(main, R.id.rl_me_setting);
        Activity setting = MeApp.next(main, SettingActivity.class);

        AppTestSupport.click(setting, R.id.rl_me_clear_cache);
        confirm();
        // Clearing completes asynchronously, so the test waits for the completion toast before it
        // checks the table.
        AppTestSupport.waitFor(() -> "缓存清除完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cities.getAllCities().isEmpty());
        AppTestSupport.click(setting, R.id.rl_changpwd);
        MeApp.next(setting, RestPswGetCodeActivity.class);

        assertEquals(View.VISIBLE, setting.findViewById(R.id.rl_me_exit).getVisibility());
        AppTestSupport.click(setting, R.id.rl_me_exit);
        confirm();
        // After log out is confirmed, settings finishes and the static session fields and the
        // saved login string are reset. The me tab behind it must already show the guest label.
        assertTrue(setting.isFinishing());
        assertNull(Constants.USER_ID);
        assertNull(Constants.ACCESS_TOKEN);
        assertEquals("", UIUtils.getString("userLoginInfo"));
        assertEquals("登录/注册", MeApp.text(main, R.id.tv_me_name));
        assertEquals(View.GONE, main.findViewById(R.id.tv_me_studentcode).getVisibility());
    }

    @Test
    public void aGuestChangingThePasswordLogsInFirst() {
        Activity main = MeApp.meTab();
        AppTestSupport.click(main, R.id.rl_me_setting);
        Activity setting = MeApp.next(main, SettingActivity.class);
        // A guest has no session to end, so the exit row is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.rl_me_exit).getVisibility());
        AppTestSupport.click(setting, R.id.rl_changpwd);
        MeApp.login(MeApp.next(setting, LoginSmsCodeActivity.class), "13800000000");
        MeApp.next(setting, RestPswGetCodeActivity.class);
    }

    /**
     * Taps confirm on the most recently shown dialog, then settles so the work that the click
     * queued runs before the caller asserts.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        AppTestSupport.settle();
    }
}
