/*
 * On click, passes the activity's configured media ID to WebViewActivity.openMediaId, but only
 * when a config exists and its mediaID is neither null nor empty.
 */
package wind.pbcopinion.webspread;

import android.text.TextUtils;
import android.view.View;

final class MediaIdClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    MediaIdClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.config != null && !TextUtils.isEmpty(activity.config.mediaID)) {
            WebViewActivity.openMediaId(activity, activity.config.mediaID);
        }
    }
}
