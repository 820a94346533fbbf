/*
 * Drives the main screen through registration, plugin loading, logo hiding, back and resume
 * forwarding, the exit broadcast and geolocation prompts. Each test builds the activity with
 * launch, then waits until the web view has loaded the plugin index page before acting. Server
 * doubles are stored in the base class's host and server fields. The main looper is idled or
 * advanced by hand wherever the code under test posts work or delays to it.
 */
package wind.pbcopinion;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import servicehost.ServiceHost;
import wind.pbcopinion.webspread.bridge.JsBridge;
import wind.pbcopinion.webspread.plugin.PluginManager;
import wind.pbcopinion.webspread.view.PresenterWebView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {
    /**
     * Builds the activity with CLEAR_TOP and runs it through setup, so each test starts from a
     * resumed main screen.
     */
    private ActivityController<PbcMainActivity> launch() {
        Intent intent = new Intent(app, PbcMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(PbcMainActivity.class, intent).setup();
    }

    /**
     * String.valueOf turns a null last URL into the text null, so the regex checks below never see
     * null.
     */
    private static String lastUrl(PbcMainActivity main) {
        return String.valueOf(shadowOf((PresenterWebView) main.findViewById(R.id.comm_web)).getLastLoadedUrl());
    }

    /**
     * True once the web view has loaded index.html from a webplugins/dist folder on a file URL.
     */
    private static boolean pluginLoaded(PbcMainActivity main) {
        return lastUrl(main).matches("file://.*/webplugins/dist/index\\.html");
    }

    @Test
    public void registersTerminalLoadsPluginAndHidesLogoWhenPageIsPrepared() throws Exception {
        // Serves the bundled plugin zip so the terminal registration and plugin load both succeed
        // against a live host.
        host = ServiceHost.start(new File("src/main/assets/dist.zip"), "false");
        PbcMainActivity main = launch().get();
        waitUntil(() -> pluginLoaded(main));
        assertTrue(PluginManager.isTerminalInfoSubmitted());
        View logo = main.findViewById(R.id.pbc_main_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());

        // Calling onVuePrepared on the bridge registered as windshell mimics the page reporting it
        // is ready, which is what hides the logo.
        PresenterWebView webView = main.findViewById(R.id.comm_web);
        ((JsBridge) shadowOf(webView).getJavascriptInterface("windshell")).onVuePrepared();
        waitUntil(() -> logo.getVisibility() == View.GONE);
    }

    @Test
    public void rejectedRegistrationIsTriedThreeTimesThenPluginLoads() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Binds a local server to the registration host on port 80 and answers every post with a
        // result of false.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("cgi.service-host.example"), 80), 0);
        server.createContext("/netmonitor/mobile/00.do", exchange -> {
            posts.incrementAndGet();
            byte[] body = "{\"result\":\"false\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        PbcMainActivity main = launch().get();
        waitUntil(() -> pluginLoaded(main));
        // The rejected answer is retried until three posts have been made, after which the plugin
        // loads anyway and submission stays unmarked.
        assertEquals(3, posts.get());
        assertFalse(PluginManager.isTerminalInfoSubmitted());
    }

    @Test
    public void backAndResumeReachThePageAndExitBroadcastFinishes() throws Exception {
        ActivityController<PbcMainActivity> controller = launch();
        PbcMainActivity main = controller.get();
        waitUntil(() -> pluginLoaded(main));

        // The back key is consumed and forwarded to the page as a JavaScript call instead of
        // closing the activity.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:onReceiveBack();", lastUrl(main));
        // Pausing and resuming the controller makes the screen forward the resume to the page in
        // the same way.
        controller.pause().resume();
        assertEquals("javascript:onResume();", lastUrl(main));

        // The exit action is a broadcast, so the looper must be idled before the receiver runs and
        // finishes the activity.
        app.sendBroadcast(new Intent("PBC_ACTION_EXIT"));
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoHidesTenSecondsAfterPageStartWithoutCallback() throws Exception {
        PbcMainActivity main = launch().get();
        PresenterWebView webView = main.findViewById(R.id.comm_web);
        // Fires the page start and finish callbacks without the page ever reporting ready, so only
        // the timer can hide the logo.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        waitUntil(() -> pluginLoaded(main));
        shadowOf(getMainLooper()).idle();
        View logo = main.findViewById(R.id.pbc_main_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());

        // Advancing the main looper ten seconds fires the delayed hide; before that the logo is
        // still visible.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void geolocationPromptAnswersOnceForAllowAndDeny() throws Exception {
        PbcMainActivity main = launch().get();
        waitUntil(() -> pluginLoaded(main));
        WebChromeClient chrome = shadowOf((PresenterWebView) main.findViewById(R.id.comm_web)).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Records each answer as origin, allow flag and retain flag so the two dialog choices can
        // be compared in order.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);

        chrome.onGeolocationPermissionsShowPrompt("file://", callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("file://", callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Allow answers true and deny answers false, both without asking to retain the choice, and
        // each prompt answers exactly once.
        assertEquals(Arrays.asList("file:// true false", "file:// false false"), answers);
    }
}
