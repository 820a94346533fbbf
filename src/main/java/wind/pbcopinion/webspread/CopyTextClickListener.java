/*
 * Copies the trimmed text of the activity's media edit field to the system clipboard, then
 * dismisses the media dialog.
 */
package wind.pbcopinion.webspread;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

final class CopyTextClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    CopyTextClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(activity.mediaEditText.getText().toString().trim());
        activity.mediaDialog.dismiss();
    }
}
