package wind.pbcopinion;

import java.util.List;

import wind.pbcopinion.webspread.plugin.PluginManager;

/**
 * Loads the first url as a local file when the list is non-empty. It then checks for a plugin
 * update whether or not anything was loaded.
 */
final class LoadFirstFileRunnable implements Runnable {
    final DistCallback callback;
    final List<String> urls;

    LoadFirstFileRunnable(DistCallback callback, List<String> urls) {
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
