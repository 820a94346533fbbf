package wind.pbcopinion.webspread.bridge;

import android.content.DialogInterface;

import wind.pbcopinion.webspread.attachment.AttachmentManager;

/**
 * 系统对话框确定事件
 */
final class ConfirmOpenListener implements DialogInterface.OnClickListener {

    private final NativeBridge host;
    private final String url;

    ConfirmOpenListener(NativeBridge host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        // 拨打电话
        AttachmentManager.dialPhone(url, host.context);
    }
}
