package wind.pbcopinion.webspread;

import wind.pbcopinion.webspread.plugin.PluginManager;

/**
 * Marks the update as done and schedules the screen's finishTask.
 */
final class UpdateCompleteTask implements Runnable {
    final PluginUpdateActivity activity;

    UpdateCompleteTask(PluginUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The reminder is reset before the status text changes.
        PluginManager.getInstance().resetUpdateReminder();
        activity.statusText.setText("更新完成");
        // Runs the activity's finishTask after 1000 ms on the same handler.
        activity.handler.postDelayed(activity.finishTask, 1000);
    }
}
