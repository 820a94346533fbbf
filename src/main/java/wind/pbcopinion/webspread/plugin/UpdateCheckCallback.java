package wind.pbcopinion.webspread.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.util.log.LogUtil;
import wind.pbcopinion.util.json.JsonUtil;
import wind.pbcopinion.webspread.PluginUpdateActivity;
import wind.pbcopinion.webspread.model.PluginUpdateInfo;

/**
 * Uses the update-check reply to decide whether to open PluginUpdateActivity with the plugin's
 * URL, MD5, size and forced flag. A reply qualifies only if md5 and updateurl are non-empty and
 * forced is exactly "true" or "false". A qualifying reply is shown when the task's first flag is
 * true, when forced is "true", or when the update was cancelled fewer than three times and the
 * time is past the stored next reminder. Failures and exceptions are only logged.
 */
final class UpdateCheckCallback implements Callback {
    final UpdateCheckTask task;

    UpdateCheckCallback(UpdateCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        LogUtil.log("PluginManager", "checkUpdate onFailure", e.toString());
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            PluginUpdateInfo pluginUpdateInfo = JsonUtil.fromJson(response.body().string(),
                    PluginUpdateInfo.class);
            String forcedText = pluginUpdateInfo == null ? null : pluginUpdateInfo.forced;

            boolean showUpdate = false;
            if (pluginUpdateInfo != null && !TextUtils.isEmpty(pluginUpdateInfo.md5)
                    && !TextUtils.isEmpty(pluginUpdateInfo.updateurl)
                    && !TextUtils.isEmpty(forcedText)
                    && ("true".equals(forcedText) || "false".equals(forcedText))) {
                // flags[0] is a Boolean, so a null element throws NullPointerException on
                // unboxing, which the catch below only logs.
                if (task.flags != null && task.flags.length > 0 && task.flags[0]) {
                    showUpdate = true;
                } else if ("true".equals(forcedText)) {
                    showUpdate = true;
                } else if (PluginManager.getCancelTimes() < 3 && Calendar.getInstance()
                        .getTimeInMillis() > BaseApplication.getInstance()
                       .getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                       .getLong("key_next_remind_update", -1)) {
                    showUpdate = true;
                }
            }

            if (showUpdate) {
                Intent intent = new Intent(task.context, PluginUpdateActivity.class);
                intent.putExtra("key_plugin_url", pluginUpdateInfo.updateurl);
                intent.putExtra("key_plugin_md5", pluginUpdateInfo.md5);
                intent.putExtra("key_plugin_size", pluginUpdateInfo.filesize);
                intent.putExtra("key_plugin_update_flag", pluginUpdateInfo.forced);
                task.context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.log("PluginManager", "checkUpdate onResponse", e.toString());
        }
    }
}
