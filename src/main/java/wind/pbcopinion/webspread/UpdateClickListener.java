/*
 * Routes clicks on the plugin update screen by view ID. The update button and the confirm button
 * both start the update, the cancel button closes the activity, and other IDs do nothing.
 */
package wind.pbcopinion.webspread;

import android.view.View;

import wind.pbcopinion.R;

final class UpdateClickListener implements View.OnClickListener {
    final PluginUpdateActivity activity;

    UpdateClickListener(PluginUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.plugin_update_btn:
            case R.id.plugin_update_sure:
                PluginUpdateActivity.startUpdate(activity);
                return;
            case R.id.plugin_update_cancel:
                activity.closeActivity();
                break;
        }
    }
}
