package wind.pbcopinion;

import java.util.List;

import wind.pbcopinion.webspread.plugin.PluginManager;

/**
 * Runs for the error result but does the same as for success: loads the first url given, if any,
 * and then checks for a plugin update.
 */
final class LoadSecondFileRunnable implements Runnable {
    final DistCallback callback;
    final List<String> urls;

    LoadSecondFileRunnable(DistCallback callback, List<String> urls) {
        this.callback = callback;
        this.urls = urls;
    }

    @Override
    public final void run() {
        if (null != callback.activity.webView && null != urls && urls.size() > 0) {
            callback.activity.webView.loadUrl("file://" + urls.get(0));
        }
        PluginManager.getInstance().checkUpdate(callback.activity);
    }
}
