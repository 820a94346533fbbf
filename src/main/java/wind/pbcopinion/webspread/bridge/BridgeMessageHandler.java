/*
 * Turns messages posted to the bridge handler into actions for the page. The what code selects one
 * of four: a reload-or-exit task, a refresh notification, a progress update, or a plugin failure
 * report sent to the progress callback. Codes other than the five checked here are ignored.
 */
package wind.pbcopinion.webspread.bridge;

import android.os.Handler;
import android.os.Message;

import wind.pbcopinion.webspread.model.H5ResponseBody;
import wind.pbcopinion.webspread.attachment.H5Responses;

/**
 * 桥接消息处理
 */
final class BridgeMessageHandler extends Handler {

    private final NativeBridge host;

    BridgeMessageHandler(NativeBridge host) {
        this.host = host;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj is converted with String.valueOf, so a null obj arrives as the text "null".
        if (msg.what == 13537) {
            // 重新加载插件或退出应用
            NativeBridge.postToUiThread(host, String.valueOf(msg.obj));
        } else if (msg.what == 13538) {
            if (host.listener != null) {
                host.listener.onRefresh();
            }
        } else if (msg.what == 13539) {
            // 设置到H5进度条
            float rate = (float) msg.obj;
            // msg.obj must be a Float or the cast throws. A rate of 0.5f produces {"value":0.5}.
            String callback = "{\"value\":" + rate + "}";
            host.callJsWithArg(callback, host.pluginInfo.progressCallback);
        } else if (msg.what == 13541) {
            H5Responses.ResponseBuilder builder = new H5Responses.ResponseBuilder();
            builder.setCode("error");
            // Body code -1 is used here for a download failure and -2 below for an unzip failure,
            // and both go to the same progress callback.
            builder.setBody(new H5ResponseBody(-1));
            builder.setDescription("插件下载失败");
            host.callJsWithArg(builder.toJson(), host.pluginInfo.progressCallback);
        } else if (msg.what == 13542) {
            H5Responses.ResponseBuilder builder = new H5Responses.ResponseBuilder();
            builder.setCode("error");
            builder.setBody(new H5ResponseBody(-2));
            builder.setDescription("插件解压失败");
            host.callJsWithArg(builder.toJson(), host.pluginInfo.progressCallback);
        }
    }
}
