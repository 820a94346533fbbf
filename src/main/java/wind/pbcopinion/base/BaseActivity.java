/*
 * Each screen that extends this class adds itself to BaseApplication's activities list in onCreate
 * and removes itself in onDestroy. onDestroy also clears every message still queued on the
 * screen's UiHandler, so no message reaches a destroyed screen. Permission results are not handled
 * here but go to PermissionDispatcher. One loading dialog is shared by showLoading, hideLoading
 * and updateLoadingText, and each of them posts its work to the UI thread, so any thread may call
 * them.
 */
package wind.pbcopinion.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import wind.pbcopinion.webspread.permission.PermissionDispatcher;

/**
 * Base of the app's screens: message handling through UiHandler, a loading dialog that may be
 * driven from any thread, and the activity list that BaseApplication can close.
 */
public class BaseActivity extends Activity implements UiHandler.MessageCallback {

    /**
     * Stays null until the first showLoading, then is reused; hideLoading and updateLoadingText
     * check for null and do nothing before that.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().activities.remove(this);
        // attach returns the handler already mapped to this activity, or makes one, so this clears
        // whatever this screen still has queued.
        UiHandler.attach(this).cancelAll();
    }

    public final void hideNavBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Empty by default; subclasses override it to receive the messages sent through their
     * UiHandler.
     */
    @Override
    public void handleUiMessage(Message msg) {
    }

    public final void startActivityWithAnimation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionDispatcher.getInstance().dispatchResult(permissions, grantResults);
    }

    public final void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(BaseActivity.this);
                    // Not cancelable, so back does not close it; only hideLoading does.
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.setMessage("加载中");
                loadingDialog.show();
            }
        });
    }

    public final void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public final void updateLoadingText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null text, or a dialog that was never created, leaves everything unchanged.
                if (loadingDialog != null && text != null) {
                    loadingDialog.setMessage(text);
                }
            }
        });
    }

    /**
     * Whether the device shows an on-screen navigation bar.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no such boolean resource, and that case
        // counts as no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
