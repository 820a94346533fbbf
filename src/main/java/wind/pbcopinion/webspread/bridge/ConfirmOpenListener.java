/*
 * Positive-button handler for a confirmation dialog: when pressed, it dials the phone number
 * captured at construction using the host's context, and it ignores the button index passed in.
 */
package wind.pbcopinion.webspread.bridge;

import android.content.DialogInterface;

import wind.pbcopinion.webspread.attachment.AttachmentManager;

/**
 * 系统对话框确定事件
 */
final class ConfirmOpenListener implements DialogInterface.OnClickListener {

    private final NativeBridge host;
    private final String phoneNumber;

    ConfirmOpenListener(NativeBridge host, String phoneNumber) {
        this.host = host;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 拨打电话
        AttachmentManager.dialPhone(phoneNumber, host.context);
    }
}
