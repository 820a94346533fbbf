/*
 * Chrome client that passes each page load progress value (0 to 100) to the owning view's progress
 * listener, if one is set, before the default handling runs.
 */
package wind.pbcopinion.webspread.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewChromeClient extends WebChromeClient {

  final PresenterWebView webView;

  WebViewChromeClient(PresenterWebView webView) {
    super();
    this.webView = webView;
  }

  @Override public final void onProgressChanged(WebView view, int newProgress) {
    if (webView.progressListener != null) {
      webView.progressListener.onProgress(newProgress);
    }
    super.onProgressChanged(view, newProgress);
  }
}
