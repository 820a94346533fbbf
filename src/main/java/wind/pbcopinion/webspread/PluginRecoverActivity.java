/*
 * onCreate shows the recovery status and runs RecoverTask on the shared TaskExecutor. The static
 * helpers are how the task and listener classes change this screen. showError and onRecoverSuccess
 * post their work to the UI thread, so a background task may call them. retryRecover,
 * resetRecoverState and updateProgress touch views directly, so they must run on the UI thread.
 * Back asks for confirmation before stopping, through RecoverCancelDialogListener.
 */
package wind.pbcopinion.webspread;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseActivity;
import wind.pbcopinion.webspread.concurrent.TaskExecutor;

/**
 * Restores the plugin from the saved update package; its retry downloads the saved update again.
 */
public class PluginRecoverActivity extends BaseActivity {

    TextView statusText;
    TextView percentText;
    Button actionButton;
    final Handler handler = new RecoverHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_recover);
        statusText = findViewById(R.id.plugin_recover_status);
        percentText = findViewById(R.id.plugin_recover_percent);
        actionButton = findViewById(R.id.plugin_recover_btn);
        actionButton.setOnClickListener(new RecoverClickListener(this));
        statusText.setText("正在恢复数据");
        TaskExecutor.getInstance().getExecutor().execute(new RecoverTask(this));
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否停止恢复数据？")
                .setPositiveButton("确定", new RecoverCancelDialogListener(this))
                .setNegativeButton("取消", null).show();
    }

    static void retryRecover(PluginRecoverActivity activity) {
        // Disabled so that a second retry cannot start while this one runs; resetRecoverState
        // enables it again.
        activity.actionButton.setEnabled(false);
        activity.statusText.setTextColor(Color.DKGRAY);
        activity.statusText.setText("正在下载");
        // The retry runs RecoverNormalTask, not the RecoverTask that onCreate started.
        TaskExecutor.getInstance().getExecutor().execute(new RecoverNormalTask(activity));
    }

    static void resetRecoverState(PluginRecoverActivity activity) {
        activity.actionButton.setEnabled(true);
    }

    static void finishRecover(PluginRecoverActivity activity) {
        activity.finish();
    }

    static void updateProgress(PluginRecoverActivity activity, int percent) {
        // Shows percent as given, for example 42 becomes "42%".
        activity.percentText.setText(percent + "%");
    }

    static void showError(PluginRecoverActivity activity, String message) {
        activity.runOnUiThread(new RecoverErrorTask(activity, message));
    }

    static String getErrorText(int code) {
        // Uses the same code-to-message mapping as the update screen.
        return PluginUpdateActivity.getErrorText(code);
    }

    static void onRecoverSuccess(PluginRecoverActivity activity) {
        activity.runOnUiThread(new RecoverSuccessTask(activity));
    }
}
