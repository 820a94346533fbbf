/*
 * Drives the splash screen through four start paths under Robolectric: first use leading through
 * the guide pager to the main screen, a saved plugin package whose MD5 decides between the
 * recovery screen and the main screen, a storage refusal after the rationale dialog, and a
 * permanent refusal answered through the app settings screen. The state the splash reads here
 * lives in the "plugin_update" preferences and in granted permissions, so each test sets those
 * before building the activity. Clicks and permission results post work to the main looper, so
 * each is followed by idle() before asserting.
 */
package wind.pbcopinion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import wind.pbcopinion.util.result.RequestCodeHandler;
import wind.pbcopinion.webspread.PluginRecoverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashGuideTest extends AppTestCase {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] ASKED = {STORAGE};
    /**
     * -1 is PackageManager.PERMISSION_DENIED, with one entry per name in ASKED, because
     * onRequestPermissionsResult pairs results with permissions by index.
     */
    private static final int[] DENIED = {-1};

    /**
     * Mode 0 is MODE_PRIVATE. The tests write both the "app_first_used" flag and the
     * "plugin_update_info" JSON to this file.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("plugin_update", 0);
    }

    /**
     * getNextStartedActivity returns null when nothing was started, so a missing launch ends the
     * test with a NullPointerException rather than an assertion message.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstUseOpensGuideWhoseJumpButtonOpensMainScreen() {
        shadowOf(app).grantPermissions(STORAGE);
        // No "app_first_used" entry is written before this, so the splash sees a first use and
        // opens the guide.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.pbc_main_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Index 4 is the last of the five pages, and false skips the scroll animation so the jump
        // button on that page can be clicked after idle().
        pager.setCurrentItem(4, false);
        idle();
        guide.findViewById(R.id.jump_page).performClick();
        // The default passed is true, so reading false proves the click wrote the flag.
        assertFalse(prefs().getBoolean("app_first_used", true));
        assertEquals(PbcMainActivity.class.getName(), started(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void savedPluginPackageOpensRecoveryOnlyWhenItsMd5Matches() throws Exception {
        // Marks first use as done so the splash skips the guide and only the plugin check decides
        // the next screen.
        prefs().edit().putBoolean("app_first_used", false).commit();
        shadowOf(app).grantPermissions(STORAGE);
        File zip = new File(app.getFilesDir(), "saved.zip");
        Files.write(zip.toPath(), "saved plugin".getBytes());
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()));
        // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits; a digest
        // starting with byte 0x0a would otherwise print as 31 digits and not match a full hex
        // hash.
        String md5 = String.format("%032x", new BigInteger(1, digest));

        savePluginInfo(zip, md5);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PluginRecoverActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        // Reversing the correct hash keeps its length and format but changes the value, so the
        // check fails and the splash falls back to the main screen.
        savePluginInfo(zip, new StringBuilder(md5).reverse().toString());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PbcMainActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    /**
     * Writes the JSON the splash parses: the zip's path and the hash that file is expected to
     * have.
     */
    private void savePluginInfo(File zip, String md5) {
        prefs().edit().putString("plugin_update_info",
                "{\"pluginZipPath\":\"" + zip.getPath() + "\",\"md5\":\"" + md5 + "\"}").commit();
    }

    @Test
    public void storageDeniedAfterRationaleExitsWithToast() {
        // With a rationale due, the splash shows its explanation dialog first; the last test
        // leaves this unset to reach the permanent-refusal branch.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_rationale_storage), shadowOf(rationale).getMessage());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button is what leads to the system request for storage.
        assertEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // The request code is read back from the shadow rather than hard-coded, so the test
        // follows whatever code the splash used.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, ASKED, DENIED);
        idle();
        // The toast says the app will exit.
        assertEquals("应用将退出", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedForGoodOffersSettingsAndGrantsOnReturn() {
        prefs().edit().putBoolean("app_first_used", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No rationale is due, so this refusal is treated as final: the splash stays open and
        // offers the settings screen instead of exiting.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, ASKED, DENIED);
        idle();
        assertFalse(splash.isFinishing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_settings), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(RequestCodeHandler.REQUEST_APP_SETTINGS, settings.requestCode);

        shadowOf(app).grantPermissions(STORAGE);
        // The result is RESULT_CANCELED yet the splash moves on to the main screen, so it
        // re-checks the permission itself rather than trusting the settings screen's result code.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(PbcMainActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }
}
