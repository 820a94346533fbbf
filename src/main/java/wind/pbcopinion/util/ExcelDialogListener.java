/*
 * Click listener for AttachmentOpener's no-Excel-viewer alert; its button only dismisses the
 * dialog, and it holds the opener.
 */
package wind.pbcopinion.util;

import android.content.DialogInterface;

final class ExcelDialogListener implements DialogInterface.OnClickListener {
    final AttachmentOpener owner;

    ExcelDialogListener(AttachmentOpener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
