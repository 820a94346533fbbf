/*
 * Navigation client for PresenterWebView. It runs the default WebViewClient behaviour, then
 * forwards history updates, page starts, load errors and HTTP errors to the view's delegate when
 * one is set. An Escape key release the page left unhandled becomes a back press on the hosting
 * Activity through BackKeyRunnable. SSL errors cancel the load. Form resubmission, page finish and
 * URL overrides defer to the base class.
 */
package wind.pbcopinion.webspread.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewClientAdapter extends WebViewClient {

  final PresenterWebView webView;

  WebViewClientAdapter(PresenterWebView webView) {
    super();
    this.webView = webView;
  }

  @Override public final void onFormResubmission(WebView view, Message dontResend,
      Message resend) {
    super.onFormResubmission(view, dontResend, resend);
  }

  /**
   * Each history update, including reloads flagged by isReload, is reported to the delegate as
   * onPageLoaded.
   */
  @Override public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    super.doUpdateVisitedHistory(view, url, isReload);
    if (webView.webDelegate != null) {
      webView.webDelegate.onPageLoaded(view, url, isReload);
    }
  }

  @Override
  public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    // Escape released: post a back key press to the hosting activity
    if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE
        && webView.context != null && webView.context instanceof Activity) {
      ((Activity) webView.context).runOnUiThread(new BackKeyRunnable(this));
    }
    // The base class still sees the key event after the back press is posted.
    super.onUnhandledKeyEvent(view, event);
  }

  @Override public final void onPageFinished(WebView wv, String url) {
    super.onPageFinished(wv, url);
  }

  @Override public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // The base result is false, so the WebView loads every URL itself.
    return super.shouldOverrideUrlLoading(view, url);
  }

  @Override public final void onPageStarted(WebView wv, String url, Bitmap favicon) {
    super.onPageStarted(wv, url, favicon);
    if (webView.webDelegate != null) {
      webView.webDelegate.onPageStarted(wv, url, favicon);
    }
  }

  /**
   * Older error callback with a numeric code and failing URL, passed to the delegate unchanged.
   */
  @Override
  public final void onReceivedError(WebView wv, int errorCode, String description,
      String failingUrl) {
    super.onReceivedError(wv, errorCode, description, failingUrl);
    if (webView.webDelegate != null) {
      webView.webDelegate.onReceivedError(wv, errorCode, description, failingUrl);
    }
  }

  /**
   * Called from API 23 for HTTP responses with status 400 or above.
   */
  @Override
  public final void onReceivedHttpError(WebView view, WebResourceRequest request,
      WebResourceResponse errorResponse) {
    super.onReceivedHttpError(view, request, errorResponse);
    if (webView.webDelegate != null) {
      webView.webDelegate.onReceivedHttpError(view, request, errorResponse);
    }
  }

  /**
   * Request-based error callback from API 23, forwarded as onReceivedRequestError.
   */
  @Override @TargetApi(Build.VERSION_CODES.M)
  public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
    if (webView.webDelegate != null) {
      webView.webDelegate.onReceivedRequestError(view, request, error);
    }
  }

  @Override
  public final void onReceivedSslError(WebView wv, SslErrorHandler handler, SslError sslError) {
    // Cancelling stops the load and the delegate is not told about the SSL error.
    handler.cancel();
  }
}
