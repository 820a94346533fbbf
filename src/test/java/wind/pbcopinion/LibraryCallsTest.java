/*
 * Calls the app's file, image, string, regex, error-text and settings helpers directly and checks
 * what each returns or writes. External storage is marked mounted before every test, and the
 * storage root is kept so expected paths can be built from it. Each test stands alone and uses the
 * shared app context from the base class.
 */
package wind.pbcopinion;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import wind.pbcopinion.util.AssetUnzipper;
import wind.pbcopinion.util.FileUtils;
import wind.pbcopinion.util.SettingsStore;
import wind.pbcopinion.util.ViewUtils;
import wind.pbcopinion.webspread.error.ErrorMessages;
import wind.pbcopinion.webspread.model.Error;
import wind.pbcopinion.webspread.model.Error.ParseError;
import wind.pbcopinion.webspread.share.Base64Helper;
import wind.pbcopinion.webspread.share.RegexUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LibraryCallsTest extends AppTestCase {
    /**
     * Root of mocked external storage, refreshed by the setup method before each test.
     */
    private File storage;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void zipCrashLogZipsLogAtChannelPathAndClearsCrashFolder() throws Exception {
        // The zip is expected beside the crash folder, under a wind folder named by the
        // app_channel string resource.
        File channelDir = new File(storage, "wind/" + app.getString(R.string.app_channel));
        File crashDir = new File(channelDir, "crash");
        assertTrue(crashDir.mkdirs());
        File log = new File(crashDir, "crash-1.log");
        Files.write(log.toPath(), "trace".getBytes());
        // A second, unrelated log lets the test show that only the given log is zipped while the
        // whole crash folder is still emptied.
        Files.write(new File(crashDir, "crash-0.log").toPath(), "older".getBytes());

        String path = FileUtils.zipCrashLog(log);
        assertEquals(new File(channelDir, "crash.zip").getPath(), path);
        try (ZipFile zip = new ZipFile(path)) {
            assertEquals(1, zip.size());
            assertEquals("trace", new String(zip.getInputStream(zip.getEntry("crash-1.log")).readAllBytes()));
        }
        assertEquals(0, crashDir.listFiles().length);
        // The log file was removed with the rest of the folder, so zipping it again yields null.
        assertNull(FileUtils.zipCrashLog(log));
    }

    @Test
    public void writeBytesWritesUnderExternalStorage() throws Exception {
        byte[] data = {1, 2, 3};
        assertTrue(FileUtils.writeBytes(data, "wind/out", "a.bin"));
        assertArrayEquals(data, Files.readAllBytes(new File(storage, "wind/out/a.bin").toPath()));
    }

    @Test
    public void bitmapToPngSurvivesBase64RoundTrip() {
        byte[] png = FileUtils.bitmapToPng(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        // A PNG file begins with one byte followed by the ASCII letters P, N, G, so bytes 1 to 3
        // prove the format.
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap back = Base64Helper.decodeBase64StringToBitmap(Base64Helper.encodeByteToBase64String(png));
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxRoundsAtDisplayDensityAndUnparsableLongIsZero() {
        // hdpi density is 1.5, so 3 dp gives 4.5 px, which rounds to 5.
        assertEquals(5, ViewUtils.dpToPx(3));
        assertEquals(12L, ViewUtils.parseLongSafe("12"));
        // Any text that does not parse as a whole long, such as a trailing letter, yields 0 rather
        // than an exception.
        assertEquals(0L, ViewUtils.parseLongSafe("12a"));
    }

    @Test
    public void regexFindsFirstMatchAnywhere() {
        assertEquals("12", RegexUtil.extractRegexTarget("\\d+", "ab12cd34"));
        // With no match the result is the empty string, not null.
        assertEquals("", RegexUtil.extractRegexTarget("\\d+", "abcd"));
        assertTrue(RegexUtil.doesMatchRegex("\\d", "ab1"));
    }

    @Test
    public void errorTexts() {
        assertEquals("数据请求超时", ParseError.parse2Str(Error.RequestTimeout));
        // An error kind without its own text falls back to the generic unknown-error message.
        assertEquals("未知错误", ParseError.parse2Str(Error.PlugUpdateError));
        assertEquals("网络未连接，请稍候重试", ErrorMessages.getErrorMessage(-9999));
        assertEquals("请求失败", ErrorMessages.getErrorMessage(3));
    }

    @Test
    public void unzipAssetRecreatesBundledPluginFolders() throws Exception {
        File target = new File(app.getFilesDir(), "unzipped");
        // Extracts the bundled asset zip into a directory under the app's private files,
        // recreating the folders named inside the archive.
        AssetUnzipper.unzipAsset("dist.zip", target.getPath(), app);
        assertTrue(new File(target, "dist/static").isDirectory());
        assertTrue(new String(Files.readAllBytes(new File(target, "dist/static/config.json").toPath())).contains("\"version\""));
        assertTrue(new File(target, "dist/index.html").length() > 0);
    }

    @Test
    public void settingsStoreValueSurvivesNewReadAndMissingKeyIsZero() throws Exception {
        SettingsStore.getInstance().putInt("plugin_version", 4);
        // Clearing the cached singleton forces the next getInstance to build a new store, so the
        // value read back must come from persisted storage.
        setStatic(SettingsStore.class, "instance", null);
        assertEquals(4, SettingsStore.getInstance().getInt("plugin_version"));
        assertEquals(0, SettingsStore.getInstance().getInt("never_set"));
    }
}
