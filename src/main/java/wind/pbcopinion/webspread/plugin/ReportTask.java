package wind.pbcopinion.webspread.plugin;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import wind.pbcopinion.base.UiHandler;

/**
 * Builds and enqueues the device report: an OkHttp POST with a 10-second connect timeout, carrying
 * the device token in the "code" form field and the terminal info in "3rd". ReportCallback handles
 * the reply on OkHttp's thread. Exceptions while building or enqueuing are swallowed, and in that
 * case neither success nor error reaches the handler.
 */
final class ReportTask implements Runnable {
    final PluginManager owner;
    final UiHandler callback;

    ReportTask(PluginManager owner, UiHandler callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void run() {
        try {
            OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).build();
            Request.Builder request = new Request.Builder().url("http://cgi.service-host.example/netmonitor/mobile/00.do");
            FormBody.Builder post = new FormBody.Builder();

            post.add("code", PluginManager.buildDeviceToken());					// 终端标识码
            post.add("3rd", PluginManager.buildTerminalInfo());

            request.method("POST", post.build());
            Call call = client.newCall(request.build());
            call.enqueue(new ReportCallback(this));
        } catch (Exception e) {
        }
    }
}
