package wind.pbcopinion.webspread.plugin;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends the same POST as the device report, except that the "code" field holds a token built from
 * the given uuid. The uuid and handler are kept so ReportWithCodeCallback can report the outcome
 * for that uuid. The request uses a 10-second connect timeout and is enqueued asynchronously.
 * Exceptions while building it are swallowed, and in that case no callback runs.
 */
final class ReportWithCodeTask implements Runnable {
    final PluginManager owner;
    final String uuid;
    final Handler handler;

    ReportWithCodeTask(PluginManager owner, String uuid, Handler handler) {
        this.owner = owner;
        this.uuid = uuid;
        this.handler = handler;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void run() {
        try {
            OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).build();
            Request.Builder request = new Request.Builder().url("http://cgi.service-host.example/netmonitor/mobile/00.do");
            FormBody.Builder post = new FormBody.Builder();

            post.add("code", PluginManager.buildWxToken(uuid));
            post.add("3rd", PluginManager.buildTerminalInfo());

            request.method("POST", post.build());
            Call call = client.newCall(request.build());
            call.enqueue(new ReportWithCodeCallback(this));
        } catch (Exception e) {
        }
    }
}
