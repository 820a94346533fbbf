/*
 * Every view change after onCreate goes through a small task posted with runOnUiThread: progress
 * updates, the error page, and the reload. onReceivedError and onReloadPage hand off through the
 * failedUrl field, so a retry only does something after a load has failed. openMediaId fills
 * mediaEditText and mediaDialog before showing the dialog, so the copy and dismiss listeners can
 * reach them through the activity.
 */
package wind.pbcopinion.webspread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import wind.pbcopinion.R;
import wind.pbcopinion.util.json.JsonUtil;
import wind.pbcopinion.webspread.base.BaseWebActivity;
import wind.pbcopinion.webspread.bridge.NativeBridge;
import wind.pbcopinion.webspread.model.JsonRightConner;
import wind.pbcopinion.webspread.share.model.ShareEntity;

/**
 * Shows the page in extra "url" with the title, share and media-id buttons of extra "config"
 * (JsonRightConner JSON). A failed load shows a bundled error page whose retry loads it again.
 */
public class WebViewActivity extends BaseWebActivity {

    ProgressBar progressBar;
    JsonRightConner config;
    String url;
    /**
     * Null until a load fails, and then the last failing URL. onReloadPage ignores retries while
     * it is null.
     */
    String failedUrl;
    /**
     * Set by openMediaId, so the dismiss listener can close the dialog through the activity.
     */
    Dialog mediaDialog;
    /**
     * Set by openMediaId, so the copy listener can read the media id text through the activity.
     */
    EditText mediaEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        url = getIntent().getStringExtra("url");
        // When fromJson gives null, the title and both buttons are left as the layout has them.
        config = JsonUtil.fromJson(getIntent().getStringExtra("config"), JsonRightConner.class);
        progressBar = findViewById(R.id.web_progress);
        if (config != null) {
            ((TextView) findViewById(R.id.web_title)).setText(config.title);
            // A non-empty shareOptions string is not enough; it must also parse as a ShareEntity
            // for the button to appear.
            if (JsonUtil.fromJson(config.shareOptions, ShareEntity.class) != null) {
                View share = findViewById(R.id.web_share);
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(new ShareClickListener(this));
            }
            if (!TextUtils.isEmpty(config.mediaID)) {
                View media = findViewById(R.id.web_media);
                media.setVisibility(View.VISIBLE);
                media.setOnClickListener(new MediaIdClickListener(this));
            }
        }
        webView = findViewById(R.id.web_view);
        webView.setWebDelegate(new NativeBridge(this, this));
        webView.setWebChromeClient(new WebChromeProgressHandler(this));
        // The page is loaded last, after the delegate and chrome client are set, so the first
        // page's progress and bridge calls reach them.
        webView.loadUrl(url);
    }

    final void updateProgress(int progress) {
        // The value is posted to the UI thread, so the progress bar is only touched there.
        runOnUiThread(new ProgressUpdateTask(this, progress));
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The URL is stored before the task is posted, so a retry from the error page finds it.
        failedUrl = failingUrl;
        runOnUiThread(new ErrorPageLoadTask(this, errorCode));
    }

    /**
     * The error page's retry (windshell.reloadPage) loads the failed url again.
     */
    @Override
    public void onReloadPage() {
        if (failedUrl != null) {
            runOnUiThread(new ReloadPageTask(this));
        }
    }

    static void openMediaId(WebViewActivity activity, String mediaId) {
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_media_id, null);
        activity.mediaEditText = content.findViewById(R.id.media_id_text);
        activity.mediaEditText.setText(mediaId);
        content.findViewById(R.id.media_id_copy).setOnClickListener(new CopyTextClickListener(activity));
        content.findViewById(R.id.media_id_close).setOnClickListener(new DismissClickListener(activity));
        activity.mediaDialog = new AlertDialog.Builder(activity).setTitle("媒体号").setView(content).create();
        activity.mediaDialog.show();
    }
}
