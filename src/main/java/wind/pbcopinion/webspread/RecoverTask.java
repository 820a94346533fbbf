/*
 * Rolls the plugin back to its saved archive. It reads the saved update info and marks it RECOVER.
 * If the archive checks out, it calls rollbackPlugin and then
 * PluginRecoverActivity.onRecoverSuccess.
 */
package wind.pbcopinion.webspread;

import android.text.TextUtils;

import java.io.File;

import wind.pbcopinion.webspread.model.PluginInfo;
import wind.pbcopinion.webspread.plugin.PluginManager;

final class RecoverTask implements Runnable {
    final PluginRecoverActivity activity;

    RecoverTask(PluginRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PluginInfo pluginInfo = PluginManager.getInstance().getSavedUpdateInfo();
        // Without saved info or an archive path nothing happens, and no success is reported.
        if (pluginInfo != null && !TextUtils.isEmpty(pluginInfo.pluginZipPath)) {
            pluginInfo.pluginAction = PluginInfo.PluginAction.RECOVER;
            File pluginZip = new File(pluginInfo.pluginZipPath);
            // A missing md5 or a missing file also ends the run with no report, though RECOVER
            // stays set on the info.
            if (!TextUtils.isEmpty(pluginInfo.md5) && pluginZip.exists()) {
                // only roll back when the archive's digest matches the saved MD5
                if (PluginManager.getInstance().isSameMd5(pluginInfo.md5, com.alipay.share.sdk.openapi.a.a.a(pluginZip))) {
                    PluginManager.getInstance().rollbackPlugin(pluginInfo, pluginInfo.pluginZipPath);
                    PluginRecoverActivity.onRecoverSuccess(activity);
                }
            }
        }
    }
}
