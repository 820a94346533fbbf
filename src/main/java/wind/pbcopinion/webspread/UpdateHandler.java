/*
 * Maps plugin-manager messages to update-screen changes by msg.what. 13539 carries a Float
 * progress, 13540 sets the unzipping status, and 13541 to 13544 each show the matching
 * getErrorText message. 13537, 13538 and unknown codes are ignored, and unlike the recovery
 * handler no code here ends the screen.
 */
package wind.pbcopinion.webspread;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
    final PluginUpdateActivity activity;

    UpdateHandler(PluginUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 13537 and 13538 are ignored
        if (msg.what != 13537) {
            if (msg.what != 13538) {
                if (msg.what == 13539) {
                    // The Float in msg.obj is truncated to int, so 99.6f becomes 99.
                    PluginUpdateActivity.updateProgress(activity, (int) ((Float) msg.obj).floatValue());
                } else if (msg.what == 13540) {
                    activity.statusText.setText("正在解压");
                } else if (msg.what == 13541) {
                    PluginUpdateActivity.showError(activity, PluginUpdateActivity.getErrorText(13541));
                } else if (msg.what == 13542) {
                    PluginUpdateActivity.showError(activity, PluginUpdateActivity.getErrorText(13542));
                } else if (msg.what == 13543) {
                    PluginUpdateActivity.showError(activity, PluginUpdateActivity.getErrorText(13543));
                } else if (msg.what == 13544) {
                    PluginUpdateActivity.showError(activity, PluginUpdateActivity.getErrorText(13544));
                }
            }
        }
    }
}
