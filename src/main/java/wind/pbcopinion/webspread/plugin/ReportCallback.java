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
 * Handles the reply to the device-report POST sent by ReportTask. Only a body that parses into
 * RespTerminalSymbol with a result of exactly "true" sends message 13546 to the task's UiHandler.
 * A network failure, a missing or unparsable body, any other result, or an exception while reading
 * all go to the owner's onSubmitError with the same handler.
 */
final class ReportCallback implements Callback {
    final ReportTask task;

    ReportCallback(ReportTask task) {
        this.task = task;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        task.owner.onSubmitError(task.callback);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            String body = response.body().string();
            RespTerminalSymbol resp = JsonUtil.fromJson(body, RespTerminalSymbol.class);

            // The raw body is logged before the result is checked, whatever the result field
            // holds.
            EventLogger.getInstance().log("Log", "Plugin", "submit success ==" + body);

            if (resp == null || !"true".equals(resp.result)) {
                task.owner.onSubmitError(task.callback);
            } else {
                Message m = Message.obtain();
                m.what = 13546;

                task.callback.sendMessage(m);
            }
        } catch (Exception e) {
            task.owner.onSubmitError(task.callback);
            EventLogger.getInstance().log("Log", "Plugin", "submit error ==" + e.toString());
        }
    }
}
