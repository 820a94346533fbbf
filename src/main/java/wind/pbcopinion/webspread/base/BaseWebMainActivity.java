/*
 * Base activity for the main web screen, implementing WebViewCallback with empty bodies. Unlike
 * BaseWebActivity, the three error callbacks and onReloadPage are final no-ops here, while
 * refresh, page-started and page-loaded stay open for subclasses to override.
 */
package wind.pbcopinion.webspread.base;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import wind.pbcopinion.base.BaseActivity;
import wind.pbcopinion.webspread.bridge.WebViewCallback;

public class BaseWebMainActivity extends BaseActivity implements WebViewCallback {
    /**
     * Final, so subclasses of this activity cannot handle load errors.
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public final void onReceivedRequestError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageLoaded(WebView view, String url, boolean isReload) {
    }

    @Override
    public final void onReloadPage() {
    }
}
