/*
 * Reinstalls the saved plugin update as a normal install. It marks the saved info NORMAL,
 * registers a callback for that plugin ID, then starts the update with the activity's handler.
 */
package wind.pbcopinion.webspread;

import wind.pbcopinion.webspread.model.PluginInfo;
import wind.pbcopinion.webspread.plugin.PluginManager;

final class RecoverNormalTask implements Runnable {
    final PluginRecoverActivity activity;

    RecoverNormalTask(PluginRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PluginInfo info = PluginManager.getInstance().getSavedUpdateInfo();
        info.pluginAction = PluginInfo.PluginAction.NORMAL;
        PluginManager.getInstance().registerListener(info.pluginId, new RecoverInstallCallback(this));
        PluginManager.getInstance().updatePlugin(info, activity.handler);
    }
}
