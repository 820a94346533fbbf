/*
 * Forwards the WebView's load progress to the activity's updateProgress after the default
 * handling. Received titles get only the default handling and are not shown anywhere.
 */
package wind.pbcopinion.webspread;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebChromeProgressHandler extends WebChromeClient {
    final WebViewActivity activity;

    WebChromeProgressHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.updateProgress(newProgress);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
