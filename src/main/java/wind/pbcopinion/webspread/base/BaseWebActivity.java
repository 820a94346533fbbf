/*
 * Base activity for screens that host a PresenterWebView, adding WebViewCallback hooks to the
 * swipe-back activity. Subclasses assign the public webView field, and onDestroy tears it down
 * after the superclass has run. The page-started, page-loaded and refresh callbacks are final
 * no-ops here, so subclasses can only react to the error and reload callbacks.
 */
package wind.pbcopinion.webspread.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import wind.pbcopinion.base.SwipeBackActivity;
import wind.pbcopinion.webspread.bridge.WebViewCallback;
import wind.pbcopinion.webspread.view.PresenterWebView;

public class BaseWebActivity extends SwipeBackActivity implements WebViewCallback {

    /**
     * Stays null unless a subclass assigns it; onDestroy skips all cleanup when it is null.
     */
    public PresenterWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The view is detached from its parent first, since WebView.destroy expects a view
            // that is no longer in the view hierarchy.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            // Loading is stopped and JavaScript, history and child views are cleared before
            // destroy, so no page is still running when the view is released.
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // Any Throwable from destroy is swallowed so activity teardown still completes.
            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedRequestError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public final void onPageLoaded(WebView view, String url, boolean isReload) {
    }


    @Override
    public void onReloadPage() {
    }
}
