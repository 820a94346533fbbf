/*
 * Acts on a reload-or-exit action string: plugin reloads the local page in the WebView, app
 * broadcasts an exit action, and any other value does nothing.
 */
package wind.pbcopinion.webspread.bridge;

import android.content.Intent;
import android.text.TextUtils;

final class PluginOrExitTask implements Runnable {

    private final NativeBridge host;
    private final String action;

    PluginOrExitTask(NativeBridge host, String action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public final void run() {
        // 根据要退出还是刷新，执行相关操作
        if ("plugin".equals(action)) {
            // 重新加载插件页面
            if (!TextUtils.isEmpty(host.pageUrl)) {
                if (host.webView != null) {
                    host.webView.clearCache(false);
                    host.webView.loadUrl("file://" + host.pageUrl);
                }
            }
        } else if ("app".equals(action)) {
            Intent intent = new Intent();
            intent.setAction("PBC_ACTION_EXIT");
            host.context.sendBroadcast(intent);
        }
    }
}
