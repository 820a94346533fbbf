package wind.pbcopinion.webspread;

/**
 * Loads whatever URL failedUrl holds into the WebView.
 */
final class ReloadPageTask implements Runnable {
    final WebViewActivity activity;

    ReloadPageTask(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl(activity.failedUrl);
    }
}
