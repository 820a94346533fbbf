package wind.pbcopinion.webspread;

import java.util.List;

import wind.pbcopinion.webspread.listener.PluginLoadListener;

/**
 * Load callback for the normal-install path of the recover screen.
 */
final class RecoverInstallCallback implements PluginLoadListener {
    final RecoverNormalTask task;

    RecoverInstallCallback(RecoverNormalTask task) {
        this.task = task;
    }

    /**
     * Success triggers nothing here.
     */
    @Override
    public final void onSuccess(List<String> list) {
    }

    @Override
    public final void onError(List<String> list) {
        // The error path reports to the activity through onRecoverSuccess.
        PluginRecoverActivity.onRecoverSuccess(task.activity);
    }
}
