/*
 * Shows an update failure. It resets the update screen's state, shows the message in the error
 * colour, clears the percentage, and relabels both the confirm and action buttons as retry.
 */
package wind.pbcopinion.webspread;

import android.graphics.Color;

final class UpdateErrorTask implements Runnable {
    final PluginUpdateActivity activity;
    final String message;

    UpdateErrorTask(PluginUpdateActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        PluginUpdateActivity.resetState(activity);
        activity.statusText.setTextColor(Color.parseColor("#b71b1c"));
        activity.statusText.setText(message);
        activity.percentText.setText("");
        activity.sureButton.setText("点击重试");
        activity.actionButton.setText("点击重试");
    }
}
