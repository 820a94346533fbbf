/*
 * Background job behind getWebPlugin that makes a plugin's pages available to a listener. It first
 * wipes the local plugins when the bundled plugin version number is higher than the stored one.
 * Then, only if a listener was given, it registers that listener and either reports the cached
 * html pages at once or extracts the bundled asset zip, whose completion is reported through the
 * registered listener.
 */
package wind.pbcopinion.webspread.plugin;

import java.io.File;
import java.util.List;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.util.SettingsStore;
import wind.pbcopinion.util.log.LogUtil;
import wind.pbcopinion.webspread.listener.PluginLoadListener;

final class LoadTask implements Runnable {

    final PluginManager manager;
    final String pluginId;
    final PluginLoadListener listener;

    LoadTask(PluginManager manager, String pluginId,
            PluginLoadListener listener) {
        this.manager = manager;
        this.pluginId = pluginId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int localPluginVersion = SettingsStore.getInstance().getInt("plugin_version");
        int bundledPluginVersion = Integer.parseInt(BaseApplication.getInstance().getString(R.string.plugin));
        // Example: stored 3 and bundled 4 wipes the plugin folders and stores 4, while equal
        // values keep the cache.
        if (bundledPluginVersion > localPluginVersion) {
            PluginManager.getInstance().clearPlugins();
            File pluginDir = new File(manager.getPluginDir() + File.separator + pluginId);
            if (pluginDir.exists()) {
                PluginManager.deleteRecursively(pluginDir);
            }
            SettingsStore.getInstance().putInt("plugin_version", bundledPluginVersion);
        }
        if (listener != null) {
            // Registered before any lookup so unzipAssetPlugin can find the listener by plugin id;
            // on the cached path it stays in the map after onSuccess.
            manager.pendingListeners.put(pluginId, listener);
            List<String> pages = manager.listPluginPages(pluginId);
            if (listener != null && pages != null && pages.size() > 0) {
                LogUtil.log("PluginManager", "getWebPlug", "加载本地缓存");
                listener.onSuccess(pages);
            } else {
                // unzip plugin in the asset directory
                LogUtil.log("PluginManager", "getWebPlug", "解压Asset插件包");
                manager.unzipAssetPlugin(pluginId, pluginId + ".zip");
            }
        }
    }
}
