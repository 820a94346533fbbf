package wind.pbcopinion.webspread.attachment;

import android.content.DialogInterface;

import wind.pbcopinion.webspread.download.DownloadInfo;

/**
 * Confirm button of the off-WiFi download prompt: it starts the download of the captured
 * DownloadInfo through the owner's startDownload, without another network check.
 */
final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final AttachmentManager owner;
    final DownloadInfo info;

    DownloadConfirmListener(AttachmentManager owner, DownloadInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.startDownload(info);
    }
}
