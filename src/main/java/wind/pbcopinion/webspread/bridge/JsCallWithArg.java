/*
 * Runnable that calls a named JavaScript function in the host's WebView with one string argument
 * by loading a javascript: URL. It does nothing when there is no WebView or no function name.
 */
package wind.pbcopinion.webspread.bridge;

import android.text.TextUtils;

final class JsCallWithArg implements Runnable {

    private final NativeBridge host;
    private final String functionName;
    private final String argument;

    JsCallWithArg(NativeBridge host, String functionName, String argument) {
        this.host = host;
        this.functionName = functionName;
        this.argument = argument;
    }

    @Override
    public final void run() {
        if (host.webView != null && !TextUtils.isEmpty(functionName)) {
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:");
            sb.append(functionName);
            sb.append("('");
            // With function cb and argument it's, the URL becomes javascript:cb('it\'s').
            sb.append(escapeJs(argument));
            sb.append("')");

            host.webView.loadUrl(sb.toString());
        }
    }

    // 转义后作为单引号JS字符串字面量传入
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes that the later passes add before
        // quotes and in the \n and \r escapes are not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
