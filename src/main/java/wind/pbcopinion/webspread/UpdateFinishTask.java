/*
 * Leaves the update screen for the main screen. It starts PbcMainActivity, then finishes this
 * activity so going back does not return to it.
 */
package wind.pbcopinion.webspread;

import android.content.Intent;

import wind.pbcopinion.PbcMainActivity;

final class UpdateFinishTask implements Runnable {
    final PluginUpdateActivity activity;

    UpdateFinishTask(PluginUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(activity, PbcMainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
