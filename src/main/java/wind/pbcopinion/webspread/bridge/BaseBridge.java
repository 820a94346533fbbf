/*
 * Default implementation of the calls a web page can make into the app, plus the WebViewCallback
 * page events. Nearly every method is an empty hook that NativeBridge overrides. The exceptions
 * are getAppVersion, which returns null, isWeChatInstalled, which returns true, and onPrepare,
 * which resets the UUID store. A bridge gets its context at construction and its web view later
 * through setWebView.
 */
package wind.pbcopinion.webspread.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import wind.pbcopinion.identity.UuidManager;
import wind.pbcopinion.webspread.download.DownloadInfo;
import wind.pbcopinion.webspread.share.model.ShareEntity;
import wind.pbcopinion.webspread.view.PresenterWebView;

public class BaseBridge implements WebViewCallback {
    /**
     * Null until setWebView is called.
     */
    protected PresenterWebView webView;
    protected Context context;

    public BaseBridge(Context context) {
        this.context = context;
    }

    /**
     * Final, so subclasses cannot intercept how the web view is attached.
     */
    public final void setWebView(PresenterWebView webView) {
        this.webView = webView;
    }

    public void openWebView(String url, String config) {
    }

    @Override
    public void onPageLoaded(WebView view, String url, boolean isReload) {
    }

    public void openUrl(String url, boolean useSystemBrowser) {
    }

    public void finishActivity() {
    }

    public void handleDownload(DownloadInfo downloadInfo) {
    }

    public void showDialog(String phoneNumber, String message) {
    }

    public void fetchUrlContent(String requestJson, String jsFunction) {
    }

    public String getAppVersion() {
        return null;
    }

    public void requestLocation(String jsFunction) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
    public void onReloadPage() {
    }

    public void updatePlugin(String message) {
    }

    public void reloadResource(String actionType) {
    }

    @Override
    public void onRefresh() {
    }

    public void shareToWeChat(final ShareEntity entity) {
    }

    public void loginWithWeChat(String jsFunction) {
    }

    public void onPrepare() {
        // init runs before clearUuid, so the clear acts on an initialised manager;
        // NativeBridge.onPrepare does nothing beyond calling this.
        UuidManager.init();
        UuidManager.clearUuid();
    }

    /**
     * The base answer is true without any check; NativeBridge replaces it with a real package
     * lookup.
     */
    public boolean isWeChatInstalled() {
        return true;
    }

    public void fetchAppInfo(String featureList, String jsFunction) {
    }
}
