package wind.pbcopinion;

import java.util.List;

import wind.pbcopinion.webspread.plugin.PluginManager;

/**
 * Runs for the error result but does the same as for success: loads the first url given, if any,
 * and then checks for a plugin update.
 */
final class LoadSecondFileRunnable implements Runnable {
    final DistCallback listener;
    final List urls;

    LoadSecondFileRunnable(DistCallback listener, List urls) {
        this.listener = listener;
        this.urls = urls;
    }

    @Override
    public final void run() {
        if (null != listener.activity.webView && null != urls && urls.size() > 0) {
            listener.activity.webView.loadUrl("file://" + urls.get(0));
        }
        PluginManager.getInstance().checkUpdate(listener.activity);
    }
}
