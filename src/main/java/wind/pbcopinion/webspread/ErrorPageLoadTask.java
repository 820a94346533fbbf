package wind.pbcopinion.webspread;

import android.webkit.WebViewClient;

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
        // A failed host lookup selects the network page; every other code falls through to the
        // page-not-found asset.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            activity.webView.loadUrl("file:///android_asset/errorpage/netnotfound.html");
        } else {
            activity.webView.loadUrl("file:///android_asset/errorpage/pagenotfound.html");
        }
    }
}
