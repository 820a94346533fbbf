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

    @Override
    public final void onSuccess(List<String> list) {
        PluginRecoverActivity.onRecoverSuccess(task.activity);
    }

    /**
     * Failures reach the screen as handler messages, so an error triggers nothing here.
     */
    @Override
    public final void onError(List<String> list) {
    }
}
