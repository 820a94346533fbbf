/*
 * openMain builds the main activity and uses waitUntil, which idles the main looper between
 * checks, until the web view has loaded the bundled plugin page. It then returns the bridge that
 * page talks to. newProcess runs before each test and resets the singleton fields by reflection.
 * stopServers runs after each test and only stops servers a subclass actually assigned.
 */
package wind.pbcopinion;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import servicehost.ServiceHost;
import wind.pbcopinion.config.AppConfig;
import wind.pbcopinion.identity.UuidManager;
import wind.pbcopinion.util.SettingsStore;
import wind.pbcopinion.webspread.attachment.AttachmentManager;
import wind.pbcopinion.webspread.bridge.JsBridge;
import wind.pbcopinion.webspread.plugin.PluginManager;
import wind.pbcopinion.webspread.view.PresenterWebView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new application; the app's singletons, made once per process on a phone, are
 * made again for it. Servers a test starts in host / server are stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected ServiceHost host;
    protected HttpServer server;
    protected PbcMainActivity main;
    protected PresenterWebView webView;

    @Before
    public final void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PluginManager gets a new object made through its private constructor, while the other
        // singletons are set to null.
        Constructor<PluginManager> constructor = PluginManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(PluginManager.class, "instance", constructor.newInstance());
        setStatic(SettingsStore.class, "instance", null);
        setStatic(AttachmentManager.class, "instance", null);
        setStatic(AppConfig.class, "instance", null);
        setStatic(UuidManager.class, "instance", null);
    }

    @After
    public final void stopServers() {
        if (host != null) {
            host.stop();
        }
        if (server != null) {
            // A delay of 0 stops the server without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    /** The main screen once its plugin page is loaded, and the page's windshell object. */
    protected JsBridge openMain() throws Exception {
        // The permission is granted before setup, so the activity sees it from its first check.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(PbcMainActivity.class).setup().get();
        webView = main.findViewById(R.id.comm_web);
        // String.valueOf turns a null last URL into "null", which fails the match, so waiting
        // continues until the dist index file URL loads.
        waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).matches("file://.*/webplugins/dist/index\\.html"));
        // The bridge is fetched by the name the page uses, windshell.
        return (JsBridge) shadowOf(webView).getJavascriptInterface("windshell");
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // The field is looked up by name, so a renamed field fails with NoSuchFieldException; the
        // null target works because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The main looper is idled before each check, so posted tasks and callbacks run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The test fails once 20 seconds pass without the condition holding.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // The short sleep gives background threads, such as downloads or the HTTP server, time
            // to progress.
            Thread.sleep(20);
        }
    }
}
