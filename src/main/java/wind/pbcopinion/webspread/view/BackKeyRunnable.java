package wind.pbcopinion.webspread.view;

import android.app.Activity;
import android.view.KeyEvent;

final class BackKeyRunnable implements Runnable {

  final WebViewClientAdapter client;

  BackKeyRunnable(WebViewClientAdapter client) {
    this.client = client;
  }

  /**
   * Only a down event is sent; the cast relies on the Activity check made in onUnhandledKeyEvent.
   */
  @Override public final void run() {
    ((Activity) client.webView.context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }
}
