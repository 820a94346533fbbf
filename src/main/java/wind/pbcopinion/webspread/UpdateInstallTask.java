/*
 * Passes the plugin info given at construction to PluginManager.updatePlugin along with the
 * activity's handler. The run makes no checks of its own, so the info is used exactly as passed.
 */
package wind.pbcopinion.webspread;

import wind.pbcopinion.webspread.model.PluginInfo;
import wind.pbcopinion.webspread.plugin.PluginManager;

final class UpdateInstallTask implements Runnable {
    final PluginUpdateActivity activity;
    final PluginInfo info;

    UpdateInstallTask(PluginUpdateActivity activity, PluginInfo pluginInfo) {
        this.activity = activity;
        this.info = pluginInfo;
    }

    @Override
    public final void run() {
        PluginManager.getInstance().updatePlugin(this.info, activity.handler);
    }
}
