package wind.pbcopinion.webspread;

/**
 * Shows the page progress bar while loading.
 */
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
            // Visibility 0 is View.VISIBLE and 8 is View.GONE.
            if (activity.progressBar.getVisibility() != 0) {
                activity.progressBar.setVisibility(0);
            }
            activity.progressBar.setProgress(progress);
            // The bar hides only when progress reaches exactly 100.
            if (progress == 100) {
                activity.progressBar.setVisibility(8);
            }
        }
    }
}
