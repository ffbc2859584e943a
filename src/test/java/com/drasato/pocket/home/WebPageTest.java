/*
 * Tests the app's two web hosts. CommonWebViewActivity is opened through its static start from the
 * application context and must add FLAG_ACTIVITY_NEW_TASK. The tests then feed it bridge messages
 * through handleJsMessage, as the page's script would, and check the title, favourite icon, bar
 * colour and back handling. WebClassActivity is opened through
 * IntentTool.startActivityFamousTeacher, and its WebViewClient is called directly to check that
 * pay links go to WebPayActivity, ordinary links load in place, and mail links go to an outside
 * app.
 */
package com.drasato.pocket.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.WebClassActivity;
import com.drasato.pocket.activity.WebPayActivity;
import com.drasato.pocket.utils.IntentTool;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The web page host loads its address, takes the page's bridge calls and goes back through the page history; the class page hands pay links on. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Home.reset();
    }

    @Test
    public void webHostLoadsThePageTakesBridgeCallsAndGoesBack() throws Exception {
        String url = AppTestSupport.server().baseUrl() + "/appweb/activity/free.html";
        Activity page = open(url);
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.fragment_common_webview_webview);
        ShadowWebView shadow = shadowOf((WebView) web);
        // The host loads exactly the address it was given.
        assertEquals(url, shadow.getLastLoadedUrl());

        fromPage(web, "setTitle", new JSONObject().put("name", "免费试听"));
        assertEquals("免费试听", ((TextView) page.findViewById(R.id.fragment_common_webview_title_txt)).getText().toString());
        ImageView favourite = (ImageView) page.findViewById(R.id.fragment_common_webview_collection_img);
        // State 1 shows the favourite icon as icon_collection_02 and state 0 as icon_collection;
        // ConstantState is compared because each getDrawable call returns a new instance.
        fromPage(web, "setFav", new JSONObject().put("state", 1));
        assertEquals(View.VISIBLE, favourite.getVisibility());
        assertEquals(app.getDrawable(R.mipmap.icon_collection_02).getConstantState(), favourite.getDrawable().getConstantState());
        favourite.performClick();
        // Tapping the favourite makes the host load an address containing goFavH5 into the page.
        assertTrue(shadow.getLastLoadedUrl().contains("goFavH5"));
        fromPage(web, "setFav", new JSONObject().put("state", 0));
        assertEquals(app.getDrawable(R.mipmap.icon_collection).getConstantState(), favourite.getDrawable().getConstantState());

        String next = AppTestSupport.server().baseUrl() + "/appweb/activity/xuanke.html";
        // Two history entries give the web view a page to go back to, so the back key returns to
        // url and the host stays open.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(next);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(url, web.getOriginalUrl());
        assertTrue(!page.isFinishing());
        // The back image finishes the host even with history left.
        page.findViewById(R.id.fragment_common_webview_back_img).performClick();
        assertTrue(page.isFinishing());

        // A null address makes the host finish at once.
        assertTrue(open(null).isFinishing());
    }

    @Test
    public void securePagesLoadNoPlainContent() {
        WebView web = (WebView) open(AppTestSupport.server().baseUrl() + "/appweb/activity/free.html")
                .findViewById(R.id.fragment_common_webview_webview);
        // Pages may never mix in plain content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void whiteNavigationKeepsTheTitleReadable() throws Exception {
        Activity page = open(AppTestSupport.server().baseUrl() + "/appweb/activity/free.html");
        BridgeWebView web = (BridgeWebView) page.findViewById(R.id.fragment_common_webview_webview);
        fromPage(web, "setTitle", new JSONObject().put("name", "免费试听"));
        fromPage(web, "setNavWhite", new JSONObject());
        // After setNavWhite the bar's colour and the title's text colour must differ, so the title
        // stays readable.
        int bar = ((ColorDrawable) page.findViewById(R.id.fragment_common_webview_title_container).getBackground()).getColor();
        assertNotEquals(bar, ((TextView) page.findViewById(R.id.fragment_common_webview_title_txt)).getCurrentTextColor());
    }

    @Test
    public void classPageLoadsItsAddressAndHandsPayLinksToThePayScreen() {
        String base = AppTestSupport.server().baseUrl();
        String url = base + "/appweb/teacher/teacherArticle.html?cityId=1&typeid=1";
        IntentTool.startActivityFamousTeacher(app, url);
        Activity page = AppTestSupport.start(WebClassActivity.class, Home.next(app, WebClassActivity.class));
        WebView web = (WebView) page.findViewById(R.id.web_class_activity_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String pay = base + "/OP/Pay/PayMode?payOrderId=9";
        // A pay link is taken over, returning true, and opens WebPayActivity with the link as
        // order_url.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
        assertEquals(pay, Home.next(page, WebPayActivity.class).getStringExtra("order_url"));
    }

    @Test
    public void classPageOpensALinkOnceAndAMailLinkInAMailApp() {
        String base = AppTestSupport.server().baseUrl();
        IntentTool.startActivityFamousTeacher(app, base + "/appweb/teacher/teacherArticle.html?cityId=1&typeid=1");
        Activity page = AppTestSupport.start(WebClassActivity.class, Home.next(app, WebClassActivity.class));
        WebView web = (WebView) page.findViewById(R.id.web_class_activity_webview);
        String link = base + "/appweb/teacher/teacherArticle.html?cityId=1&typeid=2";
        // An ordinary link is taken over too, but loads in the same web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // A mail link starts an ACTION_VIEW activity outside the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@pocketapp.example");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
    }

    /** The host as CommonWebViewActivity.start opens it from a context that is not a screen (a push message). */
    private Activity open(String url) {
        // The host must add FLAG_ACTIVITY_NEW_TASK because a start from a non-activity context
        // needs a new task.
        CommonWebViewActivity.start(app, url);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return AppTestSupport.start(CommonWebViewActivity.class, intent);
    }

    /** A bridge call from the page, as its script would send it. */
    private static void fromPage(BridgeWebView web, String handler, JSONObject data) throws Exception {
        // The bridge message is JSON with handlerName and the data as a string; settle then lets
        // the handler's work run.
        web.handleJsMessage(new JSONObject().put("handlerName", handler).put("data", data.toString()).toString());
        AppTestSupport.settle();
    }
}
