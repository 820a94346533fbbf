/*
 * Opens a share popup built from the activity's configured share options and set to share the
 * activity's current url. Each click creates a new popup.
 */
package wind.pbcopinion.webspread;

import android.view.View;

import wind.pbcopinion.webspread.view.SharePopup;

final class ShareClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    ShareClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SharePopup sharePopup = new SharePopup(activity, activity.config.shareOptions);
        sharePopup.setShareUrl(activity.url);
        sharePopup.show();
    }
}
