/*
 * Re-enables the recovery action button and shows a non-cancelable dialog saying the data is
 * restored. Its single button continues through RecoverSuccessDialogListener.
 */
package wind.pbcopinion.webspread;

import android.app.AlertDialog;

final class RecoverSuccessTask implements Runnable {
    final PluginRecoverActivity activity;

    RecoverSuccessTask(PluginRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.actionButton.setEnabled(true);
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("数据已恢复").setNegativeButton("确定", new RecoverSuccessDialogListener(this)).setCancelable(false).create().show();
    }
}
