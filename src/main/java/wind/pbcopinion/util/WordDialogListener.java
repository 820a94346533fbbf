/*
 * Click listener for AttachmentOpener's no-Word-viewer alert; its button only dismisses the
 * dialog, and it holds the opener.
 */
package wind.pbcopinion.util;

import android.content.DialogInterface;

final class WordDialogListener implements DialogInterface.OnClickListener {
    final AttachmentOpener owner;

    WordDialogListener(AttachmentOpener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
