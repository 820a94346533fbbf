package wind.pbcopinion.webspread;

import java.util.List;

import wind.pbcopinion.webspread.listener.PluginLoadListener;

/**
 * Load callback for the update screen.
 */
final class UpdateInstallCallback implements PluginLoadListener {
    final PluginUpdateActivity activity;

    UpdateInstallCallback(PluginUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(List<String> list) {
        PluginUpdateActivity.onUpdateComplete(activity);
    }

    /**
     * Failures reach the screen as handler messages, so an error triggers nothing here.
     */
    @Override
    public final void onError(List<String> list) {
    }
}
