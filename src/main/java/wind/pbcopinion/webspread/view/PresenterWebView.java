/*
 * WebView subclass that sets up its own settings and clients in the constructor and registers a
 * JsBridge under the name windshell. It routes page events, load progress and downloads to a
 * listener and a delegate that can be plugged in later. The WebViewChromeClient and
 * WebViewClientAdapter it creates read this view's package-private progressListener, webDelegate
 * and context fields on every callback, so setting them later takes effect on the next event.
 * Until setWebDelegate receives a non-null delegate, page events and downloads are dropped.
 */
package wind.pbcopinion.webspread.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import wind.pbcopinion.webspread.bridge.BaseBridge;
import wind.pbcopinion.webspread.bridge.JsBridge;
import wind.pbcopinion.webspread.download.DownloadInfo;
import wind.pbcopinion.webspread.listener.ProgressListener;

public class PresenterWebView extends WebView implements DownloadListener {

  /**
   * Both clients are built in field initializers, which run before the constructor body, so they
   * exist when setWebViewClient and setWebChromeClient run. Each client keeps a back reference to
   * this view.
   */
  WebChromeClient chromeClient = new WebViewChromeClient(this);

  WebViewClient webViewClient = new WebViewClientAdapter(this);

  /**
   * Kept so WebViewClientAdapter can check whether it is an Activity before posting a back key
   * press.
   */
  Context context;

  BaseBridge webDelegate;

  ProgressListener progressListener;

  private JsBridge jsBridge;

  public PresenterWebView(Context context) {
    this(context, null);
  }

  @SuppressWarnings("deprecation")
  public PresenterWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setWebViewClient(webViewClient);
    setWebChromeClient(chromeClient);
    setDownloadListener(this);
    setVerticalScrollBarEnabled(true);
    setHorizontalScrollBarEnabled(false);
    WebSettings settings = getSettings();
    settings.setDefaultTextEncodingName("UTF-8");
    settings.setJavaScriptEnabled(true);//支持javascript
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setBlockNetworkImage(false);
    settings.setBlockNetworkLoads(false);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setBuiltInZoomControls(true);
    settings.setSupportZoom(true);
    // From API 16 on, file URLs may not read other files or cross origins, but general file access
    // stays on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      settings.setAllowFileAccessFromFileURLs(false);
      settings.setAllowFileAccess(true);
      settings.setAllowUniversalAccessFromFileURLs(false);
    }
    // Below KitKat the database path is set explicitly under the app's data directory.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      settings.setDatabasePath(
          "/data/data/" + getContext().getPackageName() + "/databases/");
    }
    settings.setGeolocationEnabled(true);
    settings.setGeolocationDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
    jsBridge = new JsBridge();
    // The page reaches the bridge through the JavaScript global named windshell.
    this.addJavascriptInterface(jsBridge, "windshell");
  }

  public final void setWebDelegate(BaseBridge webDelegate) {
    // A null delegate is ignored, so any earlier delegate stays in place; jsBridge is always set
    // by the constructor.
    if (jsBridge != null && webDelegate != null) {
      // The delegate gets this view first, then is handed to the bridge and stored for the clients
      // and downloads.
      webDelegate.setWebView( this);
      /** 设置WebView代理 */
      jsBridge.setWebDelegate(webDelegate);
      /** 设置WebView代理 */
      this.webDelegate = webDelegate;
    }
  }

  public final void setProgressListener(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition,
      String mimeType, long contentLength) {
    // Copies the download parameters into one object; with no delegate the download is silently
    // ignored.
    final DownloadInfo downloadInfo = new DownloadInfo();
    downloadInfo.url = url;
    downloadInfo.userAgent = userAgent;
    downloadInfo.contentDisposition = contentDisposition;
    downloadInfo.mimeType = mimeType;
    downloadInfo.size = contentLength;
    if (this.webDelegate != null) {
      this.webDelegate.handleDownload(downloadInfo);
    }
  }
}
