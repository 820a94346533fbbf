package wind.pbcopinion.webspread.view;

import android.app.Activity;
import android.view.KeyEvent;

final class BackKeyRunnable implements Runnable {

  final WebViewClientAdapter client;

  BackKeyRunnable(WebViewClientAdapter client) {
    this.client = client;
  }

  /**
   * A down and an up event are sent, as a back press gives; the cast relies on the Activity check
   * made in onUnhandledKeyEvent.
   */
  @Override public final void run() {
    ((Activity) client.webView.context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    ((Activity) client.webView.context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }
}
