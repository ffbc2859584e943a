/*
 * Checks the two ways a session begins outside the login forms, and how it ends. The web login
 * tests open the login page and sign in on the stub server directly over HTTP to get its redirect.
 * They then hand that redirect to the page's WebViewClient, which must exchange the code and load
 * the user. The restore test saves a session as JSON where the app keeps it and starts the splash
 * screen to read it back. It then logs out from settings and checks that nothing is left to
 * restore.
 */
package com.drasato.pocket.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.SettingActivity;
import com.drasato.pocket.activity.SplashActivity;
import com.drasato.pocket.activity.WebLoginActivity;
import com.drasato.pocket.manger.UserLoginManager;
import com.drasato.pocket.model.WebLoginInfo;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Web login (OAuth code from the page's redirect) and session restore at start and logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        Accounts.loggedOut();
    }

    private WebView webLoginPage() {
        return (WebView) AppTestSupport.start(WebLoginActivity.class, null).findViewById(R.id.wv_web_login_ui);
    }

    /** What signing in on the server's page does: the page posts its form and is redirected. */
    private String signIn(WebView page, String user, String password) throws Exception {
        // The page's last URL supplies client_id, state and redirect_uri, which the form must send
        // back unchanged.
        Uri login = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertTrue(login.toString().startsWith(UrlConstants.AUTHORIZEURL));
        HttpURLConnection http = (HttpURLConnection) new URL(UrlConstants.AUTHORIZEURL).openConnection();
        // Redirects are not followed, so the 302 status and its Location header come back to the
        // test instead of being loaded.
        http.setInstanceFollowRedirects(false);
        http.setDoOutput(true);
        // redirect_uri is URL-encoded because it is itself a URL inside a form value.
        String form = "user=" + user + "&password=" + password + "&client_id=" + login.getQueryParameter("client_id")
                + "&state=" + login.getQueryParameter("state")
                + "&redirect_uri=" + URLEncoder.encode(login.getQueryParameter("redirect_uri"), "UTF-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(302, http.getResponseCode());
        return http.getHeaderField("Location");
    }

    @Test
    public void webLoginRedirectCodeLogsIn() throws Exception {
        WebView page = webLoginPage();
        String redirect = signIn(page, "13800000000", "123456");
        assertTrue(redirect.startsWith(UrlConstants.REDIRECT_URI + "?code="));
        // shouldOverrideUrlLoading returns true when the client handles the redirect itself; the
        // user codes it loads arrive later, hence the wait.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        AppTestSupport.waitFor(() -> Constants.USER_CODES != null && !Constants.USER_CODES.isEmpty());
        assertEquals("U10001", Constants.USER_ID);
    }

    @Test
    public void webLoginExpiredCodeClosesTheScreen() {
        WebView page = webLoginPage();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A code the stub server rejects closes the login screen and logs nobody in.
        client.shouldOverrideUrlLoading(page, UrlConstants.REDIRECT_URI + "?code=expired&state=x");
        AppTestSupport.waitFor(((Activity) page.getContext())::isFinishing);
        assertNull(Constants.USER_ID);
    }

    @Test
    public void restoredAtStartAndClearedByLogout() {
        WebLoginInfo saved = new WebLoginInfo();
        saved.userId = "U10001";
        saved.mobile = "13800000000";
        saved.access_token = "token-of-an-earlier-login";
        // Only the user id, mobile and access token are saved; identity and nickname are filled in
        // from the server during the restore.
        UIUtils.putString("userLoginInfo", new Gson().toJson(saved));
        Activity splash = AppTestSupport.start(SplashActivity.class, null);
        // Waiting for both student codes makes sure the restore has finished before the fields are
        // checked.
        AppTestSupport.waitFor(() -> Constants.USER_CODES != null && Constants.USER_CODES.size() == 2);
        assertEquals("U10001", Constants.USER_ID);
        assertEquals("2", Constants.USER_IDENTITY);
        assertEquals("张小明", Constants.NICK_NAME);
        AppTestSupport.waitFor(splash::isFinishing);

        Activity settings = AppTestSupport.start(SettingActivity.class, null);
        AppTestSupport.click(settings, R.id.rl_me_exit);
        // The exit row opens a confirm dialog, and logout only runs after its confirm button is
        // tapped and the looper settles.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog).performClick();
        AppTestSupport.settle();
        assertNull(Constants.USER_ID);
        assertEquals("", UIUtils.getString("userLoginInfo"));
        // The first broadcast sent after logout asks to unbind a service.
        assertEquals("unbindService", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // Running the restore again finds the cleared session and logs nobody in.
        UserLoginManager.getInstance().initUserPram();
        assertNull(Constants.USER_ID);
    }
}
