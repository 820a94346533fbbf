/*
 * Callback contract for page lifecycle and load-error events, implemented by both base activities
 * and BaseBridge; NativeBridge passes each event on to an optional listener of this type.
 */
package wind.pbcopinion.webspread.bridge;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewCallback {

    void onRefresh();

    void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl);

    /**
     * Per-request error form carrying a WebResourceRequest, alongside the older code-and-URL form
     * above.
     */
    void onReceivedRequestError(
            final WebView view, final WebResourceRequest request, final WebResourceError error);

    void onReceivedHttpError(
            final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse);

    void onPageStarted(final WebView view, final String url, final Bitmap favicon);

    void onPageLoaded(final WebView view, final String url, final boolean isReload);

    void onReloadPage();
}
