/*
 * Applies one load percentage to the activity's progress bar. It shows the bar if hidden and hides
 * it once loading completes.
 */
package wind.pbcopinion.webspread;

import android.view.View;

final class ProgressUpdateTask implements Runnable {
    final WebViewActivity activity;
    final int progress;

    ProgressUpdateTask(WebViewActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (activity.progressBar != null) {
            if (activity.progressBar.getVisibility() != View.VISIBLE) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            activity.progressBar.setProgress(progress);
            // At 100 the bar is filled and then hidden, so the next value below 100 makes it
            // visible again.
            if (progress == 100) {
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
