/*
 * Puts the recovery screen into its error state. It resets recovery state first, then shows the
 * message in the error colour, clears the percentage and relabels the action button as a retry.
 */
package wind.pbcopinion.webspread;

import android.graphics.Color;

final class RecoverErrorTask implements Runnable {
    final PluginRecoverActivity activity;
    final String message;

    RecoverErrorTask(PluginRecoverActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        PluginRecoverActivity.resetRecoverState(activity);
        activity.statusText.setTextColor(Color.parseColor("#b71b1c"));
        activity.statusText.setText(message);
        activity.percentText.setText("");
        activity.actionButton.setText("点击重试");
    }
}
