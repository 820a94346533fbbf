/*
 * Reads the URL, MD5, size and forced flag from the intent, shows the size in KB and waits for the
 * user. startUpdate registers UpdateInstallCallback with PluginManager for the plugin's id and
 * runs UpdateInstallTask on the shared TaskExecutor. The updating flag blocks a second start and
 * blocks closing until resetState clears it. Closing a forced update asks whether to leave the
 * app. Closing an optional update counts a cancel, postpones the reminder and finishes. showError
 * and onUpdateComplete post to the UI thread, so the background task may call them.
 */
package wind.pbcopinion.webspread;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseActivity;
import wind.pbcopinion.util.NumberFormatter;
import wind.pbcopinion.webspread.concurrent.TaskExecutor;
import wind.pbcopinion.webspread.model.PluginInfo;
import wind.pbcopinion.webspread.model.PluginUpdateInfo;
import wind.pbcopinion.webspread.plugin.PluginManager;

/**
 * Downloads and installs the plugin update named by the extras, then returns to the main screen.
 * A forced update ("true") can only be taken or the app left.
 */
public class PluginUpdateActivity extends BaseActivity {

    TextView statusText;
    TextView percentText;
    Button sureButton;
    Button actionButton;
    final Handler handler = new UpdateHandler(this);
    final Runnable finishTask = new UpdateFinishTask(this);
    /**
     * True from startUpdate until resetState; while it is set, startUpdate and closeActivity
     * return at once.
     */
    private boolean updating;
    private boolean forced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_update);
        // Only the exact FORCED_TRUE value makes the update forced; equals is called on the
        // constant, so a missing extra gives false.
        forced = PluginUpdateInfo.FORCED_TRUE.equals(getIntent().getStringExtra("key_plugin_update_flag"));
        statusText = findViewById(R.id.plugin_update_status);
        percentText = findViewById(R.id.plugin_update_percent);
        sureButton = findViewById(R.id.plugin_update_sure);
        actionButton = findViewById(R.id.plugin_update_btn);
        // One listener serves all three buttons, and UpdateClickListener tells them apart.
        View.OnClickListener listener = new UpdateClickListener(this);
        sureButton.setOnClickListener(listener);
        actionButton.setOnClickListener(listener);
        findViewById(R.id.plugin_update_cancel).setOnClickListener(listener);
        long size = getIntent().getLongExtra("key_plugin_size", 0);
        // Converts bytes to KB with at most two decimals: 1536 bytes gives "1.5", and 2048 gives
        // "2".
        statusText.setText("发现新版本，大小" + NumberFormatter.format(size / 1024.0) + "KB");
    }

    static void startUpdate(PluginUpdateActivity activity) {
        // Stops repeated taps from starting a second download.
        if (activity.updating) {
            return;
        }
        activity.updating = true;
        activity.sureButton.setEnabled(false);
        activity.actionButton.setEnabled(false);
        activity.statusText.setTextColor(Color.DKGRAY);
        activity.statusText.setText("正在下载");
        PluginInfo info = new PluginInfo();
        info.url = activity.getIntent().getStringExtra("key_plugin_url");
        info.md5 = activity.getIntent().getStringExtra("key_plugin_md5");
        // The size is 0 when the extra is missing.
        info.filesize = activity.getIntent().getLongExtra("key_plugin_size", 0);
        // Keeps checking the download against the md5 from the extras.
        info.skipCheckMD5 = false;
        // Registered before the task starts, so the callback is in place by the time the install
        // reports.
        PluginManager.getInstance().registerListener(info.pluginId, new UpdateInstallCallback(activity));
        TaskExecutor.getInstance().getExecutor().execute(new UpdateInstallTask(activity, info));
    }

    final void closeActivity() {
        // While a download is running, neither back nor cancel can leave the screen.
        if (updating) {
            return;
        }
        if (forced) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("本次更新为强制更新，不更新将退出应用，是否退出？")
                    .setPositiveButton("退出", new UpdateDialogListener(this))
                    .setNegativeButton("取消", null).show();
        } else {
            PluginManager.incrementCancelTimes();
            // Postpones the reminder by 1, in whatever unit PluginManager uses.
            PluginManager.postponeUpdateReminder(1);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    static void resetState(PluginUpdateActivity activity) {
        activity.updating = false;
        activity.sureButton.setEnabled(true);
        activity.actionButton.setEnabled(true);
    }

    static void updateProgress(PluginUpdateActivity activity, int percent) {
        activity.percentText.setText(percent + "%");
    }

    static void showError(PluginUpdateActivity activity, String message) {
        activity.runOnUiThread(new UpdateErrorTask(activity, message));
    }

    static String getErrorText(int code) {
        // Codes 13541 to 13544 each get their own message; any other code gets the general
        // update-failure text.
        switch (code) {
            case 13541:
                return "插件下载失败";
            case 13542:
                return "插件解压失败";
            case 13543:
                return "插件校验失败";
            case 13544:
                return "插件内容缺失";
            default:
                return "插件更新失败";
        }
    }

    static void onUpdateComplete(PluginUpdateActivity activity) {
        activity.runOnUiThread(new UpdateCompleteTask(activity));
    }
}
