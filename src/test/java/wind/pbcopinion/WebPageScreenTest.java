/*
 * Opens the in-app web screen through the "windshell" JavaScript bridge of the main screen's web
 * view and checks what that screen does: title and progress bar, sharing to WeChat moments and to
 * the device browser, error pages with retry, the Escape key, and the media-ID copy dialog.
 * openFromMainScreen builds each WebViewActivity from the exact intent the bridge started, so the
 * URL and config reach it as the app sends them. share() opens the share popup, taps one option,
 * then drains the main looper because the option's work is posted.
 */
package wind.pbcopinion;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.webspread.WebViewActivity;
import wind.pbcopinion.webspread.bridge.JsBridge;
import wind.pbcopinion.webspread.view.PresenterWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageScreenTest extends AppTestCase {

    /**
     * The bridge is found by the name it is registered under on the web view.
     */
    private static JsBridge windshell(PresenterWebView webView) {
        return (JsBridge) shadowOf(webView).getJavascriptInterface("windshell");
    }

    private WebViewActivity openFromMainScreen(String url, String config) {
        PbcMainActivity main = Robolectric.buildActivity(PbcMainActivity.class).setup().get();
        JsBridge bridge = windshell((PresenterWebView) main.findViewById(R.id.comm_web));
        // A null config selects the one-argument openWebView, as a page does when it passes no
        // title, share or media options.
        if (config == null) {
            bridge.openWebView(url);
        } else {
            bridge.openWebView(url, config);
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
    }

    /**
     * Asserts the popup is showing before the tap and dismissed after it, so an option that leaves
     * the popup open fails here.
     */
    private static void share(WebViewActivity web, int button) {
        web.findViewById(R.id.web_share).performClick();
        PopupWindow popup = shadowOf(web.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareToMomentsOnlyWithWeChatAndLinksToDeviceBrowser() throws Exception {
        final List<Object> sent = new ArrayList<>();
        // A dynamic proxy replaces the WeChat API: it records each sendReq argument, answers true
        // to boolean methods and null to the rest, so support checks pass without the real SDK.
        IWXAPI weChat = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // The field is private to BaseApplication, so it is set by reflection where the share code
        // reads it.
        Field wxApi = BaseApplication.class.getDeclaredField("wxApi");
        wxApi.setAccessible(true);
        wxApi.set(app, weChat);
        String share = "{\"title\":\"分享标题\",\"content\":\"摘要\",\"url1\":\"http://example.com/shared\"}";
        // shareOptions is put as a string holding JSON, not as a nested object, so the screen
        // receives JSON text inside the config.
        String config = new JSONObject().fluentPut("title", "页面标题").fluentPut("shareOptions", share).toJSONString();

        WebViewActivity web = openFromMainScreen("http://example.com/page", config);
        assertEquals("页面标题", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
        assertEquals("http://example.com/page", shadowOf(web.webView).getLastLoadedUrl());
        // The config has no mediaID, which keeps the media button hidden; the last test shows it
        // with one.
        assertEquals(View.GONE, web.findViewById(R.id.web_media).getVisibility());
        // Progress is pushed by hand through the chrome client: 40 shows the bar at 40, and 100
        // hides it.
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 40);
        ProgressBar progress = web.findViewById(R.id.web_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The package manager does not know "com.tencent.mm" yet, so sharing only toasts "please
        // download WeChat first" and the proxy receives nothing.
        share(web, R.id.share_wx_moments);
        assertEquals("请先下载微信", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        // Installing the package turns sharing on; the proxy was already answering the API calls.
        shadowOf(app.getPackageManager()).installPackage(weChatApp);
        share(web, R.id.share_wx_moments);
        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // Title and link come from shareOptions ("url1"), not from the page title or loaded URL,
        // while the browser option below opens the loaded page.
        assertEquals("分享标题", req.message.title);
        assertEquals("http://example.com/shared", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // No stock browser here: the link goes to the browser the device has.
        shadowOf(app).checkActivities(true);
        // Under checkActivities(true) an intent nothing resolves is not started, so this made-up
        // browser with an http VIEW filter is what lets the link open.
        ComponentName deviceBrowser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(deviceBrowser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(deviceBrowser, links);
        share(web, R.id.share_browser);
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/page", browser.getDataString());
        // The bridge call sends its own URL, not the page's, through the same VIEW intent.
        windshell(web.webView).openUrlWithBrowser("http://example.com/other", true);
        browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/other", browser.getDataString());
    }

    @Test
    public void loadErrorShowsErrorPageWhoseRetryReloadsFailedUrl() throws Exception {
        WebViewActivity web = openFromMainScreen("http://example.com/missing", null);
        // Without a config there is no share button.
        assertEquals(View.GONE, web.findViewById(R.id.web_share).getVisibility());
        PresenterWebView webView = web.webView;

        // The two error codes lead to different bundled pages: -2 to netnotfound.html here, -8 to
        // pagenotfound.html below.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net", "http://example.com/missing");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/errorpage/netnotfound.html", shadowOf(webView).getLastLoadedUrl());

        // reloadPage loads the URL that failed, not the error page now showing.
        windshell(webView).reloadPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.com/missing", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -8, "timeout", "http://example.com/missing");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/errorpage/pagenotfound.html", shadowOf(webView).getLastLoadedUrl());

        windshell(webView).closeWebView();
        assertTrue(web.isFinishing());
    }

    @Test
    public void escapeReleasedInPageGoesBack() throws Exception {
        WebViewActivity web = openFromMainScreen("http://example.com/page", null);
        // Only the key-up of Escape is sent, through onUnhandledKeyEvent; going back from the only
        // page loaded finishes the screen.
        shadowOf(web.webView).getWebViewClient().onUnhandledKeyEvent(web.webView,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void mediaIdDialogCopiesIdToClipboard() throws Exception {
        WebViewActivity web = openFromMainScreen("http://example.com/page",
                new JSONObject().fluentPut("title", "t").fluentPut("mediaID", "gh_12345").toJSONString());
        // A mediaID without shareOptions still leaves sharing hidden.
        assertEquals(View.GONE, web.findViewById(R.id.web_share).getVisibility());

        web.findViewById(R.id.web_media).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("gh_12345", ((EditText) dialog.findViewById(R.id.media_id_text)).getText().toString());

        // The copy button both writes the ID as the primary clip and dismisses the dialog.
        dialog.findViewById(R.id.media_id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gh_12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }
}
