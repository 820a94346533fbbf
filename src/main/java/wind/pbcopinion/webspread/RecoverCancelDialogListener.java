/*
 * Dialog button handler that closes the recovery activity whichever button triggered it; the
 * dialog and which arguments are not read.
 */
package wind.pbcopinion.webspread;

import android.content.DialogInterface;

final class RecoverCancelDialogListener implements DialogInterface.OnClickListener {
    final PluginRecoverActivity activity;

    RecoverCancelDialogListener(PluginRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
