/*
 * Hosts the app's web UI in a PresenterWebView and bridges native features to it: the back key,
 * lifecycle hooks called as JavaScript, geolocation prompts and image picking for file inputs. At
 * startup, terminal info is either submitted first, with the "dist" plugin loaded once
 * handleUiMessage gets the outcome, or the plugin is loaded directly. DistCallback then posts the
 * loaded file URL back onto the UI thread. A logo overlay covers the page until onRefresh hides
 * it; the 10-second timeout queued in onPageStarted is one way onRefresh gets called. File inputs
 * store a pending ValueCallback, and onActivityResult later answers it with a Uri or null.
 */
package wind.pbcopinion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import wind.pbcopinion.base.UiHandler;
import wind.pbcopinion.photos.ImageSelectOptionsActivity;
import wind.pbcopinion.photos.ImageSelectorActivity;
import wind.pbcopinion.util.FileUtils;
import wind.pbcopinion.util.SettingsStore;
import wind.pbcopinion.util.result.RequestCodeHandler;
import wind.pbcopinion.webspread.base.BaseWebMainActivity;
import wind.pbcopinion.webspread.bridge.BaseBridge;
import wind.pbcopinion.webspread.bridge.NativeBridge;
import wind.pbcopinion.webspread.permission.PermissionDispatcher;
import wind.pbcopinion.webspread.permission.PermissionHelper;
import wind.pbcopinion.webspread.listener.PluginLoadListener;
import wind.pbcopinion.webspread.plugin.PluginManager;
import wind.pbcopinion.webspread.view.PresenterWebView;

public class PbcMainActivity extends BaseWebMainActivity {

    /**
     * NativeBridge receives this activity for both constructor arguments and becomes the web
     * view's delegate.
     */
    private BaseBridge webBridge;
    /**
     * Package-private so the runnables posted by DistCallback can load URLs into it; they
     * null-check it first.
     */
    PresenterWebView webView;
    private RelativeLayout logoLayout;
    /**
     * Makes onRefresh hide the logo only once. onNewIntent clears it when the logo is shown again.
     */
    private boolean logoHidden = false;
    /**
     * Set by onNewIntent; the next onPageLoaded clears cache and history once, then resets the
     * flag.
     */
    private boolean needClearCache = false;
    /**
     * Directory for camera photos. It ends with a slash so a file name can be appended directly.
     */
    public String storagePath;
    /**
     * Pending chooser callbacks. Each must receive exactly one onReceiveValue call, possibly null,
     * and is then nulled, so that a later chooser request can be served.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;
    /**
     * Registered in onCreate and unregistered in onDestroy, so those two must stay paired.
     */
    private ExitReceiver exitReceiver = new ExitReceiver();

    public class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideNavBar();
        setContentView(R.layout.activity_main);

        final IntentFilter exitFilter = new IntentFilter();
        // Any broadcast with this action finishes the activity through ExitReceiver.
        exitFilter.addAction("PBC_ACTION_EXIT");
        registerReceiver(exitReceiver, exitFilter);

        // Takes the form external-storage-root/Wind/package-name/image/. It is only read later,
        // when a camera photo is requested.
        storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Wind/" + getPackageName() + "/image/";
        logoLayout = findViewById(R.id.pbc_main_logo);
        webView = findViewById(R.id.comm_web);
        webBridge = new NativeBridge(this, this);
        // The delegate is set before any URL is loaded; loading happens only later, through
        // distCallback.
        webView.setWebDelegate(webBridge);

        webView.setWebChromeClient(new ChromeClient());

        // When the stored "plugin_version" is 4, the submitted flag is cleared, so the check below
        // submits terminal info again.
        if (4 == SettingsStore.getInstance().getInt("plugin_version")) {
            PluginManager.getInstance().setTerminalInfoSubmitted(false);
        }
        // The plugin load waits for terminal info submission. The outcome comes back as message
        // 13546 or 13547 in handleUiMessage.
        if (!PluginManager.getInstance().isTerminalInfoSubmitted()) {
            PluginManager.getInstance().submitTerminalInfo(UiHandler.getInstance(this));
        } else {
            // Already submitted, so the plugin loads at once without a UiHandler round trip.
            PluginManager.getInstance().getWebPlugin("dist", distCallback);
        }
    }

    @Override
    public final void onPageLoaded(WebView view, String url, boolean isReload) {
        super.onPageLoaded(view, url, isReload);

        // Runs only on the first page load after onNewIntent. clearCache(false) drops the
        // in-memory cache but keeps disk files.
        if (needClearCache) {
            needClearCache = false;
            webView.clearCache(false);
            webView.clearHistory();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // 10秒后超时，隐藏logo
        UiHandler.getInstance(this).
                sendEmptyMessageDelayed(17251, 10000L);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is consumed, so the page's onReceiveBack decides what Back does and the
        // activity does not close by itself. ACTION_UP still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            webView.loadUrl("javascript:onReceiveBack();");
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // Tells the page on every resume, including the first one after onCreate.
            webView.loadUrl("javascript:onResume();");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webView) {
            // Paired with the webView.onResume call in onResume.
            webView.onPause();
        }
    }

    /**
     * An instance initializer, so it exists before onCreate uses it; one DistCallback serves every
     * plugin load from this activity.
     */
    private PluginLoadListener distCallback = new DistCallback(this);

    @Override
    public final void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        if (msg != null) {
            switch (msg.what) {
                // Falls through on purpose. Success records the submission and then loads the
                // plugin exactly like a failure does, so both outcomes reach getWebPlugin, but
                // only success stops the next onCreate from submitting again.
                case 13546: // 终端信息提交成功
                    PluginManager.getInstance().setTerminalInfoSubmitted(true);
                case 13547: // 终端信息提交失败
                    PluginManager.getInstance().getWebPlugin("dist", distCallback);
                    break;
                case 17251: // 加载超时
                    // The timeout queued in onPageStarted.
                    onRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another intent for this instance shows the logo again and reloads the plugin. Resetting
        // logoHidden lets onRefresh hide the logo again, and needClearCache makes the next loaded
        // page drop the cache and history.
        needClearCache = true;
        logoLayout.clearAnimation();
        logoLayout.setVisibility(View.VISIBLE);
        logoHidden = false;
        PluginManager.getInstance().getWebPlugin("dist", distCallback);
    }

    // permission code
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // When getSdkInt reports below M, every entry of grantResults is rewritten from
        // isPermissionGranted before dispatch; grantResults must be at least as long as
        // permissions.
        if (PermissionHelper.getSdkInt(this) < Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                grantResults[i] = PermissionHelper.isPermissionGranted(this, permissions[i])
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
        }
        // Dispatched whatever requestCode is; PermissionDispatcher routes the result.
        PermissionDispatcher.getInstance().dispatchResult(permissions, grantResults);
    }

    @Override
    public final void onRefresh() {
        // Calls cancelAll on the handler first, which also drops the queued timeout messages.
        UiHandler.getInstance(PbcMainActivity.this).cancelAll();
        if (!logoHidden) {
            logoHidden = true;
            logoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set when the camera is launched and read when its 17253 result returns. It stays null when
     * external storage is not mounted, and the camera result then answers the chooser with null.
     */
    private Uri cameraUri;

    /**
     * 处理选图方式、拍照和相册选图的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RequestCodeHandler gets the first chance; a code it claims stops all handling here, and
        // super.onActivityResult is never called.
        if (RequestCodeHandler.getInstance().handleResult(requestCode)) {
            return;
        }

        // 17254 is the request code from onShowFileChooser. Here resultCode carries the choice
        // made in ImageSelectOptionsActivity: 17253 for camera, 17254 for album, and anything
        // else, such as a cancel, answers the pending callbacks with null.
        if (17254 == requestCode) {
            switch (resultCode) {
                case 17253: // 拍照
                    Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri result = null;

                    // Without mounted external storage, result stays null and the camera is
                    // started with a null output Uri.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File currentDir = new File(storagePath);

                        if (!currentDir.exists()) {
                            // The mkdirs result is not checked; a failure surfaces only when the
                            // camera writes.
                            currentDir.mkdirs();
                        }

                        // A 14-digit timestamp to the second, so two photos taken in the same
                        // second get the same file name.
                        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        String fileName = storagePath + "wind_camera_" + timestamp + ".jpg";
                        File currentFile = new File(fileName);
                        result = Uri.fromFile(currentFile);
                    }

                    cameraUri = result;
                    imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    imageIntent.putExtra("autofocus", true);
                    startActivityForResult(imageIntent, 17253);
                    break;
                case 17254: // 相册
                    // The album picker returns under request code 17252, which is handled in the
                    // RESULT_OK branch below.
                    startActivityForResult(new Intent(this, ImageSelectorActivity.class), 17252);
                    break;
                default:
                    resetUploadCallbacks();
                    break;
            }
        } else if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 17252) {
                // The path that ImageSelectorActivity returns under the "path_selected_image" key.
                String imagePath = data.getStringExtra("path_selected_image");
                // Lollipop and above use the array callback stored by onShowFileChooser; older
                // versions use the single-Uri callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Returns early when no chooser is pending, for example after the callback was
                    // already answered.
                    if (uploadCallbackArray == null) return;
                    if (TextUtils.isEmpty(imagePath)) {
                        uploadCallbackArray.onReceiveValue(null);
                        uploadCallbackArray = null;
                        return;
                    }

                    Uri imageUri = Uri.fromFile(new File(imagePath));
                    uploadCallbackArray.onReceiveValue(new Uri[]{imageUri});
                    uploadCallbackArray = null;

                } else {
                    if (uploadCallback == null) return;
                    if (TextUtils.isEmpty(imagePath)) {
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                    }

                    Uri imageUri = Uri.fromFile(new File(imagePath));

                    uploadCallback.onReceiveValue(imageUri);
                    uploadCallback = null;
                }
            }

            // The camera wrote to cameraUri. The path is resolved back through FileUtils and
            // wrapped again as a file Uri before it is delivered.
            if (requestCode == 17253) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (uploadCallbackArray != null) {
                        if (this.cameraUri == null) {
                            uploadCallbackArray.onReceiveValue(null);
                            uploadCallbackArray = null;
                            return;
                        }

                        String path = FileUtils.getPathFromUri(this, cameraUri);
                        // An empty resolved path is answered with null, so the page still gets its
                        // single answer.
                        if (TextUtils.isEmpty(path)) {
                            uploadCallbackArray.onReceiveValue(null);
                            uploadCallbackArray = null;
                            return;
                        }
                        Uri uri = Uri.fromFile(new File(path));
                        uploadCallbackArray.onReceiveValue(new Uri[]{uri});
                        uploadCallbackArray = null;
                    }
                } else {
                    if (uploadCallback != null) {
                        if (this.cameraUri == null) {
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                            return;
                        }
                        String path = FileUtils.getPathFromUri(this, cameraUri);
                        if (TextUtils.isEmpty(path)) {
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                            return;
                        }
                        Uri uri = Uri.fromFile(new File(path));
                        uploadCallback.onReceiveValue(uri);
                        uploadCallback = null;
                    }

                }

            }
        } else {
            // Any non-OK result that reaches this point, whatever its request code, answers every
            // pending chooser with null.
            resetUploadCallbacks();
        }
    }

    /**
     * Answers whichever chooser callbacks are pending with null and clears them. Null tells the
     * WebView that no file was chosen, and nothing happens when none is pending.
     */
    private void resetUploadCallbacks() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }

        if (uploadCallbackArray != null) {
            uploadCallbackArray.onReceiveValue(null);
            uploadCallbackArray = null;
        }
    }

    /**
     * Handles geolocation prompts and file choosers; the other WebChromeClient behaviour is left
     * as inherited.
     */
    public final class ChromeClient extends WebChromeClient {
        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Allow, deny and cancel each call callback.invoke exactly once. The third argument,
            // false, means the choice is not kept, so the page's origin is asked again on its next
            // request.
            new AlertDialog.Builder(PbcMainActivity.this)
                    .setMessage("是否允许 " + origin + " 获取您的位置信息？")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public final void onProgressChanged(WebView webView, final int progress) {
        }

        // js input 调用，安卓5.0以上版本
        @SuppressLint("NewApi")
        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // An earlier pending array callback is answered with null first, so it is not left
            // without an answer when it is replaced.
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(null);
            }
            uploadCallbackArray = filePathCallback;
            Intent intent = new Intent(PbcMainActivity.this, ImageSelectOptionsActivity.class);
            // The result returns to onActivityResult under 17254. Returning true tells the WebView
            // that filePathCallback will be answered later.
            startActivityWithAnimation(intent, 17254);

            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(exitReceiver);
    }
}
