/*
 * Click listener for AttachmentOpener's no-PPT-viewer alert; its button only dismisses the dialog,
 * and it holds the opener.
 */
package wind.pbcopinion.util;

import android.content.DialogInterface;

final class PptDialogListener implements DialogInterface.OnClickListener {
    final AttachmentOpener owner;

    PptDialogListener(AttachmentOpener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
