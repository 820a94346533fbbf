package wind.pbcopinion.webspread.attachment;

import android.content.DialogInterface;

/**
 * Cancel button of the off-WiFi download prompt: clicking it starts nothing and changes no state
 * on the owner.
 */
final class DownloadCancelListener implements DialogInterface.OnClickListener {
    final AttachmentManager owner;

    DownloadCancelListener(AttachmentManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
