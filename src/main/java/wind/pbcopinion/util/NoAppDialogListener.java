/*
 * Click listener for AttachmentOpener's generic no-app alert; its button only dismisses the
 * dialog, and it holds the opener.
 */
package wind.pbcopinion.util;

import android.content.DialogInterface;

final class NoAppDialogListener implements DialogInterface.OnClickListener {
    final AttachmentOpener owner;

    NoAppDialogListener(AttachmentOpener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
