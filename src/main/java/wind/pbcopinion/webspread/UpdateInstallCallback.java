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

    /**
     * Success triggers nothing here.
     */
    @Override
    public final void onSuccess(List<String> list) {
    }

    @Override
    public final void onError(List<String> list) {
        // updatePlugin reports a finished install through onError(pages).
        PluginUpdateActivity.onUpdateComplete(activity);
    }
}
