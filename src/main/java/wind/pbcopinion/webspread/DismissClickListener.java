/*
 * Closes the owning activity's media dialog when clicked, and does nothing if that dialog has not
 * been created yet.
 */
package wind.pbcopinion.webspread;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    DismissClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.mediaDialog != null) {
            activity.mediaDialog.dismiss();
        }
    }
}
