/*
 * Turns plugin-manager messages on the recovery screen into UI changes by msg.what. 13536 finishes
 * recovery, 13539 carries a Float progress, 13540 switches the status to the unzipping text, and
 * 13541 to 13544 each show the text getErrorText gives for that code. 13537, 13538 and any other
 * value change nothing.
 */
package wind.pbcopinion.webspread;

import android.os.Handler;
import android.os.Message;

final class RecoverHandler extends Handler {
    final PluginRecoverActivity activity;

    RecoverHandler(PluginRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 13536) {
            PluginRecoverActivity.finishRecover(activity);
        } else {
            // 13537 and 13538 are ignored
            if (msg.what != 13537) {
                if (msg.what != 13538) {
                    if (msg.what == 13539) {
                        // msg.obj must be a Float here, and the cast truncates it, so 42.9f shows
                        // as 42.
                        PluginRecoverActivity.updateProgress(activity, (int) ((Float) msg.obj).floatValue());
                    } else if (msg.what == 13540) {
                        activity.statusText.setText("正在解压");
                    } else if (msg.what == 13541) {
                        PluginRecoverActivity.showError(activity, PluginRecoverActivity.getErrorText(13541));
                    } else if (msg.what == 13542) {
                        PluginRecoverActivity.showError(activity, PluginRecoverActivity.getErrorText(13542));
                    } else if (msg.what == 13543) {
                        PluginRecoverActivity.showError(activity, PluginRecoverActivity.getErrorText(13543));
                    } else if (msg.what == 13544) {
                        PluginRecoverActivity.showError(activity, PluginRecoverActivity.getErrorText(13544));
                    }
                }
            }
        }
    }
}
