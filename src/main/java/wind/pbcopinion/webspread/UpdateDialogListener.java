/*
 * Dialog button handler on the update screen that asks BaseApplication to finish all activities,
 * whichever button was pressed.
 */
package wind.pbcopinion.webspread;

import android.content.DialogInterface;

import wind.pbcopinion.base.BaseApplication;

final class UpdateDialogListener implements DialogInterface.OnClickListener {
    final PluginUpdateActivity activity;

    UpdateDialogListener(PluginUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseApplication.getInstance().finishAllActivities();
    }
}
