/*
 * Checks the cold-start path end to end, with the first-use flag cleared and storage permission
 * granted before the splash is built. The splash then starts the main screen and finishes itself.
 * The intent it started is reused to build the main screen, whose web view must end up loading the
 * unpacked plugin page.
 */
package wind.pbcopinion;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import wind.pbcopinion.webspread.view.PresenterWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void splashWithStorageGrantedReachesMainScreenWithBundledPlugin() throws Exception {
        // Clearing the first-use flag and granting the permission first are the conditions under
        // which this splash hands off straight to the main screen.
        app.getSharedPreferences("plugin_update", 0).edit().putBoolean("app_first_used", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PbcMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        PbcMainActivity main = Robolectric.buildActivity(PbcMainActivity.class, next).setup().get();
        final PresenterWebView webView = main.findViewById(R.id.comm_web);
        // The plugin page loads asynchronously, so the URL is checked by waiting on the condition
        // rather than once.
        waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).matches("file://.*/webplugins/dist/index\\.html"));
    }
}
