/*
 * Callback that is handed a progress value as a plain int.
 */
package wind.pbcopinion.webspread.listener;

public interface ProgressListener {
    void onProgress(int progress);
}
