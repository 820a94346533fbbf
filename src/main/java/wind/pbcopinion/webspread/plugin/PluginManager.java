/*
 * Manages web plugins kept as folders of html pages under "webplugins" in the app's files
 * directory. Loading runs on the shared TaskExecutor pool: callers register a PluginLoadListener
 * in pendingListeners, and the path that finds the plugin's pages (the cached folder, the bundled
 * asset zip, or a downloaded update) calls onSuccess with their paths. An update downloads a zip
 * to a temp file and compares it against info.md5. It then saves the PluginInfo to the
 * "plugin_update" preferences, backs up the old folder and extracts the new one, restoring the
 * backup on failure, with results sent as Handler messages. The same preferences hold reminder,
 * cancel and submission flags. The class also builds random-padded tokens and device JSON for
 * report tasks, and it counts down a bounded number of retries for those reports.
 */
package wind.pbcopinion.webspread.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.base.UiHandler;
import wind.pbcopinion.screen.ScreenMetrics;
import wind.pbcopinion.util.AssetUnzipper;
import wind.pbcopinion.util.DeviceUtil;
import wind.pbcopinion.util.log.EventLogger;
import wind.pbcopinion.util.log.LogUtil;
import wind.pbcopinion.util.net.HttpClientHolder;
import wind.pbcopinion.util.json.JsonUtil;
import wind.pbcopinion.util.net.NetworkUtil;
import wind.pbcopinion.webspread.concurrent.TaskExecutor;
import wind.pbcopinion.webspread.filter.SuffixFilter;
import wind.pbcopinion.webspread.listener.PluginLoadListener;
import wind.pbcopinion.webspread.model.PluginInfo;
import wind.pbcopinion.webspread.model.PluginUpdateInfo;

public final class PluginManager {

    /**
     * Created eagerly when the class loads, so the constructor runs then and needs
     * BaseApplication.getInstance() to already return the application.
     */
    private static PluginManager instance = new PluginManager();
    /**
     * Alphabet from which randomToken draws each of its 128 characters.
     */
    private static final char[] DIGITS = "0123456789abcdefghijklmnopqrstuvwxwz".toCharArray(); 
    private String pluginDir = "";
    /**
     * Listeners waiting for a plugin's pages, keyed by plugin id; it is synchronized because pool
     * threads and callers both touch it, and an entry is removed once unzipAssetPlugin or
     * updatePlugin reports success.
     */
    Map<String, PluginLoadListener> pendingListeners;
    /**
     * Remaining attempts for the terminal report and, below, the wx report; onSubmitError and
     * onWxSubmitError count them down, and they are instance state shared by every call.
     */
    int submitRetries = 3;
    int wxSubmitRetries = 3;

    protected PluginManager() {
        // Ends with a separator, so plugin ids and zip entry names are appended to it directly,
        // e.g. ".../files/webplugins/" + id.
        this.pluginDir = BaseApplication.getInstance().getFilesDir().getPath()
                + File.separator + "webplugins" + File.separator;
        this.pendingListeners = Collections
                .synchronizedMap(new HashMap<String, PluginLoadListener>());
    }

    public static PluginManager getInstance() {
        return instance;
    }

    protected final String getPluginDir() {
        return pluginDir;
    }

    /**
     * clear local plugin files
     */
    public final void clearPlugins() {
        // Deletes the whole webplugins folder: every plugin, any backup folders and the config
        // read by getLocalVersion, not just one plugin.
        File pluginDir = new File(this.pluginDir);
        if (pluginDir.exists()) {
            LogUtil.log("PluginManager", "clearPlugins", String.valueOf(deleteRecursively(pluginDir)));
        }
    }

    /**
     * get web plugin
     */
    public final void getWebPlugin(String pluginId,
            PluginLoadListener listener) {
        // Returns at once; the version wipe, the load and the listener callback all happen on a
        // pool thread.
        TaskExecutor.getInstance().getExecutor()
                .execute(new LoadTask(this, pluginId, listener));
    }

    /**
     * Register listener for a plugin. After the async task, the registered
     * listener is checked and retrieved.
     */
    public final void registerListener(String pluginId,
            PluginLoadListener listener) {
        pendingListeners.put(pluginId, listener);
    }

    /**
     * unzip Asset plugin
     */
    public final void unzipAssetPlugin(String pluginId, String assetName) {

        ZipInputStream zis = null;
        InputStream is = null;
        try {
            // Nothing is extracted when assetName is null, but the page lookup below still runs,
            // so an already extracted plugin is still reported.
            if (assetName != null && pluginDir != null) {
                is = BaseApplication.appContext.getAssets().open(assetName);

                zis = new ZipInputStream(is);
                ZipEntry entry = null;
                while ((entry = zis.getNextEntry()) != null) {
                    String name = entry.getName();
                    // Entries whose canonical path lands outside the plugin root, such as "../x",
                    // are skipped. Names are joined to the root as they are, so the zip needs a
                    // top-level folder named after the plugin id for listPluginPages to find its
                    // pages.
                    if (!isInsideDir(new File(pluginDir), new File(pluginDir + name))) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        File dir = new File(pluginDir + name);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    } else {
                        File zipEntryFile = new File(pluginDir + name);
                        // Existing files are overwritten in place; new ones get their parent
                        // folders created first.
                        if (!zipEntryFile.exists()) {
                            zipEntryFile.getParentFile().mkdirs();
                            zipEntryFile.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(
                                zipEntryFile);
                        byte[] buffer = new byte[24576];
                        int len;
                        while ((len = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                    }
                }
            }
            List<String> pages = listPluginPages(pluginId);
            // Success goes only to a listener registered under this id, which is then removed so
            // it fires once; if no pages exist, the listener stays registered and nothing is
            // called.
            if (pendingListeners.containsKey(pluginId) && pages != null
                    && pages.size() > 0) {
                LogUtil.log("PluginManager", "loadLocalWebPlug", "unZip Asset Plugin Success " + pluginId);
                pendingListeners.get(pluginId).onSuccess(pages);
                if (pendingListeners.containsKey(pluginId)) {
                    pendingListeners.remove(pluginId);
                }
            }
        } catch (Exception e) {
            // unzip exception
            LogUtil.log("PluginManager", "loadLocalWebPlug", "unZip Asset Plugin Error " + e.toString());
        } finally {
            // Close failures are ignored; closing the zip stream also closes the asset stream
            // beneath it.
            try {
                if (zis != null) {
                    zis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch(Exception e) {
                
            }
        }
    }

    /**
     * list html files
     * 
     * local files directory:
     * /data/data/<app_package>/files/webplugins/{pluginId}/
     */
    private File[] listHtmlFiles(String pluginId) {
        // pluginDir already ends with a separator, so this resolves to .../webplugins/{pluginId}.
        String webPluginPath = pluginDir + pluginId;
        File webPluginDir = new File(webPluginPath);
        File[] htmls = null;
        try {
            // if the directory doesn't exist, null returns
            htmls = webPluginDir.listFiles(new SuffixFilter("html"));
        } catch (NullPointerException e) {
        }
        // Null when the folder is missing or cannot be listed; an empty array when it holds no
        // html files.
        return htmls;
    }

    /**
     * list plugin html files
     */
    protected final List<String> listPluginPages(String pluginId) {
        File[] htmls = listHtmlFiles(pluginId);
        List<String> pages = null;
        // A null or an empty listing both yield null rather than an empty list, so callers must
        // check for null as well as size.
        if (htmls != null && htmls.length > 0) {
            pages = new ArrayList<String>();
            for (int i = 0; i < htmls.length; i++) {
                // Full paths of the html files directly inside the plugin folder; subfolders are
                // not searched.
                pages.add(htmls[i].getPath());
            }
        }
        return pages;
    }

    /**
     * download, download zip package and unzip package
     * 
     * @param info plugin to install
     * @param handler receives progress and result messages
     */
    public final void updatePlugin(PluginInfo info, Handler handler) {
        String pluginUrl = info.url;
        LogUtil.log("PluginManager", "updatePlugin", "PluginURL==" + pluginUrl);

        String tempPluginPath = "";
        // Any IOException in the download or save steps ends the update with message 13541 before
        // the installed plugin folder is touched.
        try {
            // DOWNLOAD
            tempPluginPath = downloadZip(pluginUrl, handler);
            // VERIFY MD5
            String newMd5 = com.alipay.share.sdk.openapi.a.a.a(new File(tempPluginPath));
            // An empty expected or computed value also counts as a mismatch, so the temp zip is
            // removed and 13543 is sent.
            if (!isSameMd5(info.md5, newMd5)) {
                // VERIFY FAILED
                clearTempFiles(tempPluginPath);
                Message message = Message.obtain();
                message.what = 13543;
                handler.sendMessage(message);
                return;
            }
            // persist plugin info
            info.pluginZipPath = tempPluginPath;
            String pluginJson = JSON.toJSONString(info);
            BaseApplication.getInstance()
                    .getSharedPreferences("plugin_update",
                            Context.MODE_PRIVATE).edit()
                    .putString("plugin_update_info", pluginJson)
                    .commit();
        } catch (IOException e) {
            // download failed
            if (PluginInfo.PluginAction.NORMAL == info.pluginAction) {
                clearUpdateInfo();
                clearTempFiles(tempPluginPath);
            }
            Message message = Message.obtain();
            message.what = 13541;
            handler.sendMessage(message);
            return;
        }
        String pluginId = info.pluginId;
        // The plugin id followed by the current time in milliseconds, so repeated updates get
        // distinct backup folders.
        String backupName = info.pluginId + System.currentTimeMillis();
        File pluginFolder = new File(pluginDir + info.pluginId);
        boolean renamed = false;
        if (pluginFolder.exists()) {
            File backupFolder = new File(pluginDir + backupName);
            // move plugin dir to backup dir
            renamed = pluginFolder.renameTo(backupFolder);

            if (renamed) {
                // Success needs both a good extraction and a registered listener with html pages
                // present; anything else restores the backup.
                if (unzipPackage(tempPluginPath)) {
                    List<String> pages = listPluginPages(pluginId);
                    if (pendingListeners.containsKey(pluginId) && pages != null
                            && pages.size() > 0) {
                        clearTempFiles(tempPluginPath);
                        deleteRecursively(backupFolder);
                        clearUpdateInfo();
                        // remove returns the registered listener, so it is unregistered and
                        // notified once in one step.
                        pendingListeners.remove(pluginId).onSuccess(pages);
                        return;
                    }
                    Message message = Message.obtain();
                    // Extraction worked but pages or a listener are missing: 13544; a failed
                    // extraction sends 13542 instead.
                    message.what = 13544;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 13542;
                    handler.sendMessage(message);
                }
                // The backup is restored for every action, but only NORMAL also drops the saved
                // info and the temp zip.
                if (PluginInfo.PluginAction.NORMAL == info.pluginAction) {
                    clearUpdateInfo();
                    clearTempFiles(tempPluginPath);
                }
                // The partly written new folder is deleted and the backup is renamed back to the
                // plugin id.
                deleteRecursively(pluginFolder);
                backupFolder.renameTo(pluginFolder);
                return;
            }
        }
        // Reached when no folder existed or the backup rename failed; any old folder is deleted
        // before extracting.
        deleteRecursively(pluginFolder);
        if (unzipPackage(tempPluginPath)) {
            List<String> pages = listPluginPages(pluginId);
            if (pendingListeners.containsKey(pluginId) && pages != null
                    && pages.size() > 0) {
                clearTempFiles(tempPluginPath);
                clearUpdateInfo();
                pendingListeners.remove(pluginId).onSuccess(pages);
                return;
            }
        }
        // Fallback when extraction or the listener check fails: every plugin is wiped,
        // AssetUnzipper extracts the bundled asset zip again and 13542 is sent, with no listener
        // callback.
        clearTempFiles(tempPluginPath);
        PluginManager.getInstance().clearPlugins();
        AssetUnzipper.getInstance().unzipAsset(pluginId + ".zip",
                pluginDir, BaseApplication.appContext);
        Message message = Message.obtain();
        message.what = 13542;
        handler.sendMessage(message);
    }

    /**
     * rollback plugin
     * 
     * @param pluginInfo
     */
    public final void rollbackPlugin(PluginInfo pluginInfo, String tempPluginPath) {
        // Deletes the plugin folder and extracts the zip at tempPluginPath in its place; if
        // extraction fails every plugin is wiped, and the temp files and saved update info are
        // cleared either way.
        File pluginFolder = new File(pluginDir + pluginInfo.pluginId);
        deleteRecursively(pluginFolder);
        // UNZIP TEMP PATH TO TARGET PATH
        boolean isUnzipSuccessful = unzipPackage(tempPluginPath);

        if (!isUnzipSuccessful) {
            // UNZIP FAILED
            clearPlugins();
        }
        clearTempFiles(tempPluginPath);
        clearUpdateInfo();
    }

    /**
     * unzip package
     * 
     * @param zipPath path of the zip file
     * @return
     */
    private boolean unzipPackage(String zipPath) {
        // True only when every entry is written and the stream closes without an exception; a
        // failure midway leaves partly extracted files and returns false.
        boolean result = false;
        try {
            String targetPath = this.pluginDir;
            // create unzip input stream
            ZipInputStream zis = new ZipInputStream(new FileInputStream(
                    zipPath));

            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                // The same escape check as in unzipAssetPlugin, so entries that resolve outside
                // pluginDir are skipped.
                if (!isInsideDir(new File(targetPath),
                        new File(makeUpFilePath(targetPath, name)))) {
                    continue;
                }

                if (entry.isDirectory()) {
                    naiveMkdir(targetPath, name);
                } else {
                    // make up target file path
                    String filePath = makeUpFilePath(targetPath, name);
                    File zipEntryFile = new File(filePath);
                    if (!zipEntryFile.getParentFile().exists()) {
						zipEntryFile.getParentFile().mkdirs();
					}
                    // createNewFile does nothing when the file exists; the stream below then
                    // overwrites its content.
                    zipEntryFile.createNewFile();
                    // output file
                    FileOutputStream fos = new FileOutputStream(zipEntryFile);

                    byte[] buf = new byte[131072];
                    int len;
                    while ((len = zis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        fos.flush();
                    }
                    fos.close();
                }
            }
            zis.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * whether the file lies within the base directory
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        // Canonical paths resolve ".", ".." and symbolic links, so "webplugins/../x" is compared
        // by its real location.
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // A separator is appended before the prefix test so a sibling such as ".../webplugins2/a"
        // does not pass as inside ".../webplugins".
        return filePath.equals(basePath)
                || filePath.startsWith(basePath.endsWith(File.separator)
                        ? basePath : basePath + File.separator);
    }

    /**
     * naive mkdir
     */
    private void naiveMkdir(String targetPath, String zipEntryPath) {
        // Drops the last character, the trailing "/" that zip directory entries end with, e.g.
        // "news/img/" becomes "news/img"; an empty name would throw here.
        zipEntryPath = zipEntryPath.substring(0, zipEntryPath.length() - 1);
        new File(targetPath + File.separator + zipEntryPath).mkdirs();
    }

    /**
     * make up file path
     */
    private String makeUpFilePath(String targetPath, String entryName) {
        String path;
        // Avoids a doubled separator; pluginDir already ends with one, so the first branch is the
        // usual case.
        if (targetPath.endsWith(File.separator)) {
            path = targetPath + entryName;
        } else {
            path = targetPath + File.separator + entryName;
        }
        return path;
    }

    /**
     * clear temp files
     * 
     * @param tempPluginPath
     */
    private void clearTempFiles(String tempPluginPath) {
        File tempPluginFile = new File(tempPluginPath);
        if (tempPluginFile.exists()) {
            String parent = tempPluginFile.getParent();
            File parentFile = new File(parent);
            if (parentFile.exists() && parentFile.isDirectory()) {
                // Deletes every file in the temp folder whose name starts with "pbcopinion", so
                // earlier leftover downloads go too, not just this zip.
                File[] files = parentFile.listFiles(new PrefixFilter(this));
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }
            } else {
                // A parent that is missing or not a folder is passed to delete instead.
                parentFile.delete();
            }
        }
    }

    /**
     * download zip package
     * 
     * @param pluginUrl
     * @param handler receives download progress messages
     * @return
     */
    private static String downloadZip(String pluginUrl,
            Handler handler) throws IOException {
        // Stays empty when there is no entity or the status is not 200, so the caller gets ""
        // rather than an exception.
        String tempPluginPath = "";
        HttpGet getMethod = new HttpGet(pluginUrl);
        HttpResponse response = HttpClientHolder.getClient().execute(getMethod);
        HttpEntity entity = response.getEntity();
        if (entity != null
                && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // This value is -1 or 0 when the server sends no length, and then no progress messages
            // are sent.
            long totalSize = entity.getContentLength();
            InputStream instream = entity.getContent();
            if (instream == null) {
                throw new RuntimeException("stream is null");
            }
            int downloadedSize = 0;
            int nReadCount = 0;
            // temp zip path
            File file = File.createTempFile("pbcopinion",
                    ".zip");
            tempPluginPath = file.getAbsolutePath();
            // output stream
            FileOutputStream fos = new FileOutputStream(file);

            byte[] buf = new byte[24576];
            float percentage = 0f;
            // write to local file

            while ((nReadCount = instream.read(buf)) > 0) {
                downloadedSize += nReadCount;
                fos.write(buf, 0, nReadCount);
                if (handler != null && totalSize > 0) {
                    // Example: 1234 of 5000 bytes gives 24.68; the value is capped at 100 and
                    // rounded to two decimals before being sent as message 13539.
                    percentage = downloadedSize * 100f / totalSize;
                    if (percentage >= 100) {
                        percentage = 100;
                    }
                    
                    Message message = Message.obtain();
                    message.what = 13539;
                    message.obj = Math.round(percentage * 100) / 100f;
                    handler.sendMessage(message);
                }
            }
            instream.close();
            fos.close();
        }
        return tempPluginPath;
    }

    /**
     * delete directory recursively
     * 
     * @param file
     * @return
     */
    public static boolean deleteRecursively(File file) {
        boolean isDir = false;
        // Returns the result of deleting the top file only; child results are ignored, and a
        // missing file gives false.
        if (file.exists()) {
            if (file.isDirectory()) {
                isDir = true;
                File[] children = file.listFiles();
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
            return file.delete();
        }
        return isDir;
    }

    /**
     * <pre>
     * check plugin update.
     * </pre>
     * 
     * @param context
     * @param args
     */
    public final void checkUpdate(Context context, Boolean... args) {
        // Nothing is queued while the network is unavailable.
        if (NetworkUtil.isNetworkAvailable()) {
        	// The Boolean flags are handed to the task unchanged.
        	UpdateCheckTask task = new UpdateCheckTask(this, args, context);
            TaskExecutor.getInstance().getExecutor().execute(task);
        }
    }

    /**
     * read local plugin version
     * 
     * @return
     */
    public final String getLocalVersion() {
        // Reads dist/static/config.json directly under webplugins, not inside a plugin id folder.
        String localConfigPath = pluginDir;
        localConfigPath += "dist" + File.separator + "static" + File.separator
                + "config.json";
        File versionConfig = new File(localConfigPath);
        if (versionConfig.exists()) {
            String jsonText = readFile(versionConfig.getAbsolutePath(),
                    "UTF-8");
            PluginUpdateInfo info = JSON.parseObject(jsonText,
                    PluginUpdateInfo.class);
            // Returns "" when the file is missing or carries no version.
            if (info != null && !TextUtils.isEmpty(info.version)) {
                return info.version;
            }
        }
        return "";
    }

    /**
     * read file
     * 
     * @param filePath
     * @param charsetName
     * @return
     */
    private static String readFile(String filePath, String charsetName) {
        // Each line is followed by "\n", the last one included; after an IOException, the text
        // read so far is returned.
        StringBuilder fileContent = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(filePath), charsetName));
            String line = null;
            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
                fileContent.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent.toString();
    }

    /**
     * is same md5
     * 
     * @param expectedMd5
     * @param actualMd5
     * @return
     */
    public static boolean isSameMd5(String expectedMd5, String actualMd5) {
        // Compares case-insensitively, so "AB12" and "ab12" match, and an empty value on either
        // side never matches.
        return TextUtils.isEmpty(expectedMd5) || TextUtils.isEmpty(actualMd5) ? false
                : expectedMd5.toLowerCase().equals(actualMd5.toLowerCase());
    }

    /**
     * clear update information
     */
    private static void clearUpdateInfo() {
        // Writes an empty string rather than removing the key.
        BaseApplication.getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .edit().putString("plugin_update_info", "").commit();
    }

    public static void markFirstUseDone() {
        BaseApplication.getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .edit().putBoolean("app_first_used", false).commit();
    }

    public static PluginInfo getSavedUpdateInfo() {
        String strInfo = BaseApplication
                .getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .getString("plugin_update_info", "");
        // After clearUpdateInfo, the JSON passed here is an empty string.
        return JsonUtil.fromJson(strInfo, PluginInfo.class);
    }

    public static int getCancelTimes() {
        return BaseApplication
                .getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .getInt("key_plugin_cancel_times", 0);
    }

    public static void incrementCancelTimes() {
        SharedPreferences sp = BaseApplication.getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE);
        // Read then written back, so each call raises the stored count by one, starting from 0.
        int cancelTimes = sp.getInt("key_plugin_cancel_times", 0);
        sp.edit()
                .putInt("key_plugin_cancel_times",
                        cancelTimes + 1).commit();
    }

    public static void postponeUpdateReminder(int dayCount) {
        Calendar calendar = Calendar.getInstance();
        // Example: dayCount 3 stores the moment three days from now in epoch milliseconds;
        // Calendar rolls the date past month ends.
        calendar.add(Calendar.DAY_OF_MONTH, dayCount);
        long nextRemindUpdateTime = calendar.getTimeInMillis();
        BaseApplication
                .getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .edit()
                .putLong("key_next_remind_update", nextRemindUpdateTime)
                .commit();
    }

    public static void resetUpdateReminder() {
        // Clears the reminder time and the cancel count in a single commit.
        BaseApplication
                .getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .edit()
                .putLong("key_next_remind_update", 0)
                .putInt("key_plugin_cancel_times", 0)
                .commit();
    }

    public static boolean isTerminalInfoSubmitted() {
        return BaseApplication
                .getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .getBoolean("key_finished_terminal_info_submit", false);
    }

    public static void setTerminalInfoSubmitted(boolean isSubmitted) {
        BaseApplication
                .getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_finished_terminal_info_submit",
                        isSubmitted).commit();
    }
    
    public static boolean isWxInfoSubmitted(String uuid) {
        // One flag per uuid, so each uuid is tracked on its own.
        String key = "key_finished_wx_info_submit_" + uuid;
        return BaseApplication.getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }
    
    public static void markWxInfoSubmitted(String uuid) {
        String key = "key_finished_wx_info_submit_" + uuid;
        BaseApplication.getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, true)
                .commit();
    }
    
    /**
     * forget which wx uuids were reported, so that only the newly marked one counts
     */
    static void clearWxInfo() {
        SharedPreferences sp = BaseApplication.getInstance()
                .getSharedPreferences("plugin_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // All matching removals go into one editor and are applied by the single commit below.
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith("key_finished_wx_info_submit_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * Example: ini 0 on "abcdef" gives "ace", and ini 1 gives "bdf".
     */
    private static String everyOtherChar(int ini, String in) {
        StringBuffer buff = new StringBuffer();
        int curr = ini;
        while (curr < in.length()) {
            buff.append(in.charAt(curr));
            curr += 2;
        }
        return buff.toString();
    }
    
    private static int randomDigit() {
        Random generator = new Random();
        // nextInt(9) yields 0 to 8, so the digit is 1 to 9 and never 0.
        return generator.nextInt(9) + 1;
    }
    
    static String randomToken() {
        StringBuffer buff = new StringBuffer();
        Random generator = new Random();
        for (int i = 0; i < 128; i++) {
            buff.append(DIGITS[generator.nextInt(DIGITS.length)]);
        }
        return buff.toString();
    }
    
    static int randomCode() {
        // Four non-zero digits, so the code runs from 1111 to 9999 and its text always has four
        // characters, e.g. digits 3, 5, 1, 7 give 3517; that keeps each four-wide replace from
        // changing the token length.
        return randomDigit() * 1000 + randomDigit() * 100 + randomDigit() * 10 + randomDigit() * 1;
    }

    /**
     * retry the wx info submission until the retries are used up
     */
    void onWxSubmitError(Handler handler, String uuid) {
        // Starting from 3, the first two failures leave 2 and 1 and retry, while the third leaves
        // 0, which logs and sends 13549.
        wxSubmitRetries--;
        if (wxSubmitRetries > 0) {
            submitWxInfo(handler, uuid);
        } else {
            EventLogger.getInstance().log("Log", "Plugin", "wx onSubmitError Over 3 Times, uuid=" + uuid);
            wxSubmitRetries = 0;
            Message message = Message.obtain();
            message.what = 13549;
            handler.sendMessage(message);
        }
    }

    /**
     * retry the terminal info submission until the retries are used up
     */
    void onSubmitError(UiHandler handler) {
        // Counts down the same way as onWxSubmitError but resubmits the terminal report and sends
        // 13547 when no attempts are left.
        submitRetries--;
        if (submitRetries > 0) {
            submitTerminalInfo(handler);
        } else {
            EventLogger.getInstance().log("Log", "Plugin", "onSubmitError Over 3 Times");
            submitRetries = 0;
            Message message = Message.obtain();
            message.what = 13547;
            handler.sendMessage(message);
        }
    }

    /**
     * embed the md5 of the wx uuid, a check code and the uuid into a random
     * 128 char token
     */
    static String buildWxToken(String uuid) {
        String md5 = com.alipay.share.sdk.openapi.a.a.a(("wx_" + uuid).getBytes());
        String oddChars = everyOtherChar(1, md5);
        // evenChars needs at least 16 characters for the substrings below, or they throw.
        String evenChars = everyOtherChar(0, md5);
        int code = randomCode();
        StringBuffer buff = new StringBuffer(randomToken());
        // Layout with code 3517: positions 0-3 hold "3515" (code minus 2), 124-127 hold "3517",
        // 76-83 and 88-95 hold the first 16 even-position characters, 96-111 hold the odd-position
        // characters, and the uuid fills blocks of four from 8, 16, 24, 32, 40, 44 and 48; the
        // other positions keep random characters.
        buff.replace(0, 4, String.valueOf(code - 2));
        buff.replace(124, 128, String.valueOf(code));
        buff.replace(76, 84, evenChars.substring(0, 8));
        buff.replace(88, 96, evenChars.substring(8, 16));
        buff.replace(96, 112, oddChars);
        // These reads cover uuid characters 0 to 27, matching the 28-character floor in
        // submitWxInfo.
        buff.replace(8, 12, uuid.substring(0, 4));
        buff.replace(16, 20, uuid.substring(4, 8));
        buff.replace(24, 28, uuid.substring(8, 12));
        buff.replace(32, 36, uuid.substring(12, 16));
        buff.replace(40, 44, uuid.substring(16, 20));
        buff.replace(44, 48, uuid.substring(20, 24));
        buff.replace(48, 52, uuid.substring(24, 28));
        // move the first char to the end
        buff.append(buff.charAt(0));
        // Every position shifts left by one: with code 3517 the token starts "515" and ends
        // "35173", and the uuid blocks now begin at 7, 15 and so on.
        buff.delete(0, 1);
        return buff.toString();
    }

    /**
     * embed the md5 of the device id, a check code and the device id into a
     * random 128 char token
     */
    static String buildDeviceToken() {
        String deviceId = DeviceUtil.getDeviceId();
        String md5 = com.alipay.share.sdk.openapi.a.a.a(("dev_" + deviceId).getBytes());
        String oddChars = everyOtherChar(1, md5);
        String evenChars = everyOtherChar(0, md5);
        int code = randomCode();
        StringBuffer buff = new StringBuffer(randomToken());
        // The layout matches buildWxToken, except that the head holds the code minus 1 and the
        // device id fills two more blocks at 56 and 64, so the id must have at least 36
        // characters.
        buff.replace(0, 4, String.valueOf(code - 1));
        buff.replace(124, 128, String.valueOf(code));
        buff.replace(76, 84, evenChars.substring(0, 8));
        buff.replace(88, 96, evenChars.substring(8, 16));
        buff.replace(96, 112, oddChars);
        buff.replace(8, 12, deviceId.substring(0, 4));
        buff.replace(16, 20, deviceId.substring(4, 8));
        buff.replace(24, 28, deviceId.substring(8, 12));
        buff.replace(32, 36, deviceId.substring(12, 16));
        buff.replace(40, 44, deviceId.substring(16, 20));
        buff.replace(44, 48, deviceId.substring(20, 24));
        buff.replace(48, 52, deviceId.substring(24, 28));
        buff.replace(56, 60, deviceId.substring(28, 32));
        buff.replace(64, 68, deviceId.substring(32, 36));
        // move the first char to the end
        buff.append(buff.charAt(0));
        buff.delete(0, 1);
        return buff.toString();
    }

    /**
     * terminal information as json
     */
    static String buildTerminalInfo() {
        // A HashMap gives no fixed key order in the JSON output.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("terminal_type", BaseApplication.appContext.getString(R.string.sky_clientType));
        map.put("terminal_flag", BaseApplication.appContext.getString(R.string.TerminalFlag));
        map.put("software_type", BaseApplication.appContext.getString(R.string.softType));
        map.put("client_type", "android");
        map.put("app_version", BaseApplication.getInstance().getAppInfo().getVersion());
        // No space is inserted, so the release string follows "Android" directly.
        map.put("system", "Android" + Build.VERSION.RELEASE);
        // Written as width, "x", height, e.g. "1080x1920".
        map.put("screen", ScreenMetrics.width + "x" + ScreenMetrics.height);
        map.put("devicename", Build.MODEL);
        map.put("network", BaseApplication.getInstance().getAppInfo().getNetworkType());
        map.put("operators", BaseApplication.getInstance().getAppInfo().getOperator());
        return JSON.toJSONString(map);
    }
    
    public final void submitTerminalInfo(UiHandler handler) {
        // Runs on the shared pool; onSubmitError resubmits through this method.
        ReportTask task = new ReportTask(this, handler);
        TaskExecutor.getInstance().getExecutor().execute(task);
    }
    
    public final void submitWxInfo(Handler handler, String uuid) {
        // An empty uuid or one shorter than 28 characters returns silently with no message;
        // buildWxToken reads the first 28 characters.
        if (TextUtils.isEmpty(uuid) || uuid.length() < 28) {
            return;
        }
        ReportWithCodeTask task = new ReportWithCodeTask(this, uuid, handler);
        TaskExecutor.getInstance().getExecutor().execute(task);
    }
}
