package wind.pbcopinion.webspread;

/**
 * Swaps the failed page for a bundled error page.
 */
final class ErrorPageLoadTask implements Runnable {
    final WebViewActivity activity;
    final int errorCode;

    ErrorPageLoadTask(WebViewActivity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        // Code -2 selects the network page; every other code falls through to the page-not-found
        // asset.
        if (errorCode == -2) {
            activity.webView.loadUrl("file:///android_asset/errorpage/netnotfound.html");
        } else {
            activity.webView.loadUrl("file:///android_asset/errorpage/pagenotfound.html");
        }
    }
}
