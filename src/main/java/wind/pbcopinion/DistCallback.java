/*
 * Receives the outcome of a web plugin load and moves it onto the activity's UI thread. On success
 * and on error alike, a runnable loads the first returned path into the web view and then checks
 * for plugin updates.
 */
package wind.pbcopinion;

import java.util.List;

import wind.pbcopinion.webspread.listener.PluginLoadListener;

final class DistCallback implements PluginLoadListener {

    final PbcMainActivity activity;

    DistCallback(PbcMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final List<String> urls) {
        activity.runOnUiThread(new LoadFirstFileRunnable(this, urls));
    }

    @Override
    public final void onError(final List<String> urls) {
        activity.runOnUiThread(new LoadSecondFileRunnable(this, urls));
    }
}
