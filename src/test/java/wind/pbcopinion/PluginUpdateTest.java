/*
 * Covers the plugin update flow: offering an update from the main screen, downloading and
 * installing it, listener callbacks, failure and retry states, cancelling, and recovery from a
 * saved package at launch. Packages are built in a temporary folder and served by the service
 * host, and the installed result is read back from webplugins/dist/index.html in the app's files.
 * Update and recovery screens read the plugin URL, checksum, size and forced flag from intent
 * extras or from a saved update entry in the plugin_update preferences. Asynchronous steps are
 * awaited with waitUntil, and delayed ones by advancing the main looper.
 */
package wind.pbcopinion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import servicehost.ServiceHost;
import wind.pbcopinion.webspread.PluginRecoverActivity;
import wind.pbcopinion.webspread.PluginUpdateActivity;
import wind.pbcopinion.webspread.bridge.JsBridge;
import wind.pbcopinion.webspread.listener.PluginLoadListener;
import wind.pbcopinion.webspread.model.PluginInfo;
import wind.pbcopinion.webspread.plugin.PluginManager;
import wind.pbcopinion.webspread.view.PresenterWebView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PluginUpdateTest extends AppTestCase {
    /**
     * Download address the served packages are requested from; it must match what the service host
     * answers.
     */
    private static final String ZIP_URL = "http://cgi.service-host.example/plugin/dist.zip";
    private static final String NEW_PAGE = "<html><body>2.0.0</body></html>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a package holding index.html with NEW_PAGE and a config.json with version 2.0.0, laid
     * out under dist like the bundled one.
     */
    private File newerPlugin() throws Exception {
        File zip = tmp.newFile("pbcopinion-dist.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dist/index.html"));
            out.write(NEW_PAGE.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("dist/static/config.json"));
            out.write("{\"version\":\"2.0.0\"}".getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    /**
     * Opens the update screen directly with a fixed size of 2048 bytes and the given checksum and
     * forced flag.
     */
    private PluginUpdateActivity openUpdate(String md5, String forced) {
        Intent intent = new Intent(app, PluginUpdateActivity.class).putExtra("key_plugin_url", ZIP_URL)
                .putExtra("key_plugin_md5", md5).putExtra("key_plugin_size", 2048L)
                .putExtra("key_plugin_update_flag", forced);
        return Robolectric.buildActivity(PluginUpdateActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent, so calling it twice reads two different starts.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads the page that is actually installed, so tests can tell whether an update replaced it.
     */
    private String installedPage() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "webplugins/dist/index.html").toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void checkUpdateOpensUpdateScreenThatInstallsAndReturnsToMain() throws Exception {
        File zip = newerPlugin();
        host = ServiceHost.start(zip, "false");
        ActivityController<PbcMainActivity> mainController =
                Robolectric.buildActivity(PbcMainActivity.class, new Intent(app, PbcMainActivity.class)).setup();
        PbcMainActivity main = mainController.get();
        // The update check runs in the background, so the test waits until the main screen has
        // started something.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginUpdateActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(ZIP_URL, offer.getStringExtra("key_plugin_url"));
        assertEquals(com.alipay.share.sdk.openapi.a.a.a(zip), offer.getStringExtra("key_plugin_md5"));
        assertEquals(zip.length(), offer.getLongExtra("key_plugin_size", 0));

        PluginUpdateActivity screen = Robolectric.buildActivity(PluginUpdateActivity.class, offer).setup().get();
        screen.findViewById(R.id.plugin_update_btn).performClick();
        // Tapping update downloads, checks and installs; the final status text and a 100% percent
        // mark completion.
        waitUntil(() -> "更新完成".equals(text(screen, R.id.plugin_update_status)));
        assertEquals("100%", text(screen, R.id.plugin_update_percent));
        assertEquals(NEW_PAGE, installedPage());
        // Returning to the main screen is delayed, so one second of looper time is needed before
        // the intent appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(PbcMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Marking the page ready and pressing back reproduces a running page before the update
        // screen sends its intent back.
        PresenterWebView webView = main.findViewById(R.id.comm_web);
        ((JsBridge) shadowOf(webView).getJavascriptInterface("windshell")).onVuePrepared();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        // Delivering that intent to the existing main screen must show the logo again and reload
        // the newly installed index page.
        mainController.newIntent(back);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pbc_main_logo).getVisibility());
        waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).endsWith("/webplugins/dist/index.html"));
    }

    @Test
    public void installedUpdateReachesItsListenerOnceAsSuccess() throws Exception {
        File zip = newerPlugin();
        host = ServiceHost.start(zip, "false");
        PluginInfo info = new PluginInfo();
        info.url = ZIP_URL;
        info.md5 = com.alipay.share.sdk.openapi.a.a.a(zip);
        List<String> calls = new ArrayList<>();
        PluginLoadListener listener = new PluginLoadListener() {
            @Override public void onSuccess(List<String> pages) { calls.add("success"); }
            @Override public void onError(List<String> pages) { calls.add("error"); }
        };
        Handler handler = new Handler(getMainLooper());
        // Listeners are keyed by plugin name, here the dist plugin being updated.
        PluginManager.getInstance().registerListener("dist", listener);
        PluginManager.getInstance().updatePlugin(info, handler);
        assertEquals(Arrays.asList("success"), calls);
        // A second update with no new registration reaches nobody, so a registered listener is
        // called once and then dropped.
        PluginManager.getInstance().updatePlugin(info, handler);
        assertEquals(Arrays.asList("success"), calls);
        // Registering again restores delivery for the next update.
        PluginManager.getInstance().registerListener("dist", listener);
        PluginManager.getInstance().updatePlugin(info, handler);
        assertEquals(Arrays.asList("success", "success"), calls);
        assertEquals(NEW_PAGE, installedPage());
    }

    @Test
    public void failedUpdateShowsRetryableErrorAndKeepsOldPlugin() throws Exception {
        host = ServiceHost.start(newerPlugin(), "false");
        // Installs the bundled plugin first so there is a known old page to compare against after
        // the failures.
        PluginManager.getInstance().unzipAssetPlugin("dist", "dist.zip");
        String oldPage = installedPage();
        // An all-zero checksum cannot match the served package, so verification fails after
        // download.
        PluginUpdateActivity screen = openUpdate("00000000000000000000000000000000", "false");
        TextView status = screen.findViewById(R.id.plugin_update_status);
        Button update = screen.findViewById(R.id.plugin_update_btn);
        Button sure = screen.findViewById(R.id.plugin_update_sure);
        // The status shows the size in KB: 2048 bytes divided by 1024 gives 2.
        assertEquals("发现新版本，大小2KB", status.getText().toString());

        update.performClick();
        // On verification failure the status turns red and both buttons switch to retry text.
        waitUntil(() -> "插件校验失败".equals(status.getText().toString()));
        assertEquals(Color.parseColor("#b71b1c"), status.getCurrentTextColor());
        assertEquals("点击重试", update.getText().toString());
        assertEquals("点击重试", sure.getText().toString());
        assertEquals(oldPage, installedPage());

        // Stopping the host makes the retried download fail at the network step instead.
        host.stop();
        host = null;
        // Retry via the confirm button sets the downloading text and disables the update button
        // before any network result arrives.
        sure.performClick();
        assertEquals("正在下载", status.getText().toString());
        assertFalse(update.isEnabled());
        waitUntil(() -> "插件下载失败".equals(status.getText().toString()));
        assertTrue(update.isEnabled());
        assertEquals(oldPage, installedPage());
    }

    @Test
    public void cancelPostponesOptionalUpdateAndOffersToQuitOnForcedOne() throws Exception {
        // Optional update: cancelling records one cancellation and a reminder time in the future,
        // then closes the screen.
        PluginUpdateActivity optional = openUpdate("x", "false");
        optional.findViewById(R.id.plugin_update_cancel).performClick();
        SharedPreferences prefs = app.getSharedPreferences("plugin_update", 0);
        assertEquals(1, prefs.getInt("key_plugin_cancel_times", 0));
        assertTrue(prefs.getLong("key_next_remind_update", 0) > Calendar.getInstance().getTimeInMillis());
        assertTrue(optional.isFinishing());

        // A guide screen is opened first to show that quitting a forced update finishes other
        // screens too.
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        PluginUpdateActivity forced = openUpdate("x", "true");
        forced.findViewById(R.id.plugin_update_cancel).performClick();
        // A forced update cannot be dismissed by cancel; it asks for confirmation and only the
        // positive answer quits.
        assertFalse(forced.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(forced.isFinishing());
        assertTrue(guide.isFinishing());
    }

    /** Saves the update info of a downloaded package, then the splash verifies it and opens recovery. */
    private Intent splashOpensRecoveryFor(File savedZip) {
        PluginInfo saved = new PluginInfo();
        saved.url = ZIP_URL;
        saved.pluginZipPath = savedZip.getPath();
        saved.md5 = com.alipay.share.sdk.openapi.a.a.a(savedZip);
        // The update info is saved as JSON in the same preferences the splash reads at start.
        app.getSharedPreferences("plugin_update", 0).edit().putString("plugin_update_info", JSON.toJSONString(saved)).commit();
        // The storage permission lets the splash proceed to checking the saved package.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent recover = shadowOf(splash).getNextStartedActivity();
        assertEquals(PluginRecoverActivity.class.getName(), recover.getComponent().getClassName());
        return recover;
    }

    @Test
    public void splashOpensRecoveryThatRollsBackSavedPackage() throws Exception {
        File zip = newerPlugin();
        Intent recover = splashOpensRecoveryFor(zip);
        SharedPreferences prefs = app.getSharedPreferences("plugin_update", 0);

        PluginRecoverActivity screen = Robolectric.buildActivity(PluginRecoverActivity.class, recover).setup().get();
        // Recovery runs in the background and reports its result in a dialog, so the test waits
        // for one to appear.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("数据已恢复", shadowOf(done).getMessage().toString());
        assertEquals(NEW_PAGE, installedPage());
        // After recovery the saved entry is overwritten with an empty string rather than removed,
        // and the package file is deleted.
        assertEquals("", prefs.getString("plugin_update_info", null));
        assertFalse(zip.exists());

        // The negative button on the result dialog returns to the main screen and closes recovery.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(PbcMainActivity.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recoveryRetryDownloadsSavedUpdateAgainWhenPackageIsGone() throws Exception {
        File zip = newerPlugin();
        host = ServiceHost.start(zip, "false");
        // A copy is saved instead of the served file, so deleting it leaves the host still able to
        // serve the package.
        File savedZip = new File(tmp.getRoot(), "saved.zip");
        Files.copy(zip.toPath(), savedZip.toPath());
        Intent recover = splashOpensRecoveryFor(savedZip);
        // The package is deleted only after the splash has chosen recovery, so recovery finds its
        // saved file missing.
        assertTrue(savedZip.delete());

        PluginRecoverActivity screen = Robolectric.buildActivity(PluginRecoverActivity.class, recover).setup().get();
        Button retry = screen.findViewById(R.id.plugin_recover_btn);
        assertTrue(retry.isEnabled());
        // Retry re-downloads from the saved URL, installs it and reports the same recovered
        // message with 100% progress.
        retry.performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("数据已恢复", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("100%", text(screen, R.id.plugin_recover_percent));
        assertEquals(NEW_PAGE, installedPage());
    }
}
