/*
 * A ProgressDialog with a label setter and a dismiss that does nothing when the dialog is not
 * showing, so calling it twice does no harm.
 */
package wind.pbcopinion.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A download's progress dialog with a text label.
 */
public final class DownloadProgress extends ProgressDialog {

    public DownloadProgress(Context context) {
        super(context);
    }

    public final void setProgressLabel(String label) {
        setMessage(label);
    }

    public final void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
