package wind.pbcopinion.webspread.plugin;

import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import wind.pbcopinion.util.log.EventLogger;
import wind.pbcopinion.util.json.JsonUtil;
import wind.pbcopinion.webspread.model.RespTerminalSymbol;

/**
 * Handles the reply to the POST that ReportWithCodeTask sends for one uuid. Success means a parsed
 * RespTerminalSymbol whose result is exactly "true". It logs the body, clears the stored wx info,
 * marks this uuid as submitted and sends message 13548 to the task's handler. A network failure, a
 * missing body, any other result, or an exception all call the owner's onWxSubmitError with that
 * handler and uuid.
 */
final class ReportWithCodeCallback implements Callback {
    final ReportWithCodeTask task;

    ReportWithCodeCallback(ReportWithCodeTask task) {
        this.task = task;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        task.owner.onWxSubmitError(task.handler, task.uuid);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            String body = response.body().string();
            RespTerminalSymbol resp = JsonUtil.fromJson(body, RespTerminalSymbol.class);

            if (resp == null || !"true".equals(resp.result)) {
                task.owner.onWxSubmitError(task.handler, task.uuid);
            } else {
                EventLogger.getInstance().log("Log", "Plugin", "wx="
                        + task.uuid + " submit success ==" + body);

                PluginManager.clearWxInfo();
                PluginManager.markWxInfoSubmitted(task.uuid);

                Message m = Message.obtain();
                m.what = 13548;

                task.handler.sendMessage(m);
            }
        } catch (Exception e) {
            task.owner.onWxSubmitError(task.handler, task.uuid);
            EventLogger.getInstance().log("Log", "Plugin", "wx submit error ==" + e.toString());
        }
    }
}
