/*
 * Click handler that delegates to PluginRecoverActivity.retryRecover for the held activity,
 * whichever view was clicked.
 */
package wind.pbcopinion.webspread;

import android.view.View;

final class RecoverClickListener implements View.OnClickListener {
    final PluginRecoverActivity activity;

    RecoverClickListener(PluginRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PluginRecoverActivity.retryRecover(activity);
    }
}
