/*
 * Handles the button of the recovery-success dialog. It starts PbcMainActivity from the recovery
 * activity held by the success task, then finishes that activity so it leaves the back stack.
 */
package wind.pbcopinion.webspread;

import android.content.DialogInterface;
import android.content.Intent;

import wind.pbcopinion.PbcMainActivity;

final class RecoverSuccessDialogListener implements DialogInterface.OnClickListener {
    final RecoverSuccessTask successTask;

    RecoverSuccessDialogListener(RecoverSuccessTask successTask) {
        this.successTask = successTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(successTask.activity, PbcMainActivity.class);
        successTask.activity.startActivity(intent);
        successTask.activity.finish();
    }
}
