/*
 * Launch screen that asks for storage permission before anything else; SplashPermissionCallback
 * then picks the next screen or closes the app. Permission results pass through
 * PermissionDispatcher, and below M the results array is first rewritten from the actual granted
 * state. Activity results go to RequestCodeHandler first and reach super only when it does not
 * claim the request code.
 */
package wind.pbcopinion;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import wind.pbcopinion.util.result.RequestCodeHandler;
import wind.pbcopinion.webspread.permission.PermissionDispatcher;
import wind.pbcopinion.webspread.permission.PermissionHelper;

/**
 * 应用启动Activity
 *
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //申请权限
        PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new SplashPermissionCallback(SplashActivity.this), getString(R.string.permission_rationale_storage));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // When getSdkInt reports below M, each grantResults entry is replaced by
        // isPermissionGranted's answer; grantResults must be at least as long as permissions.
        if (PermissionHelper.getSdkInt(this) < Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                grantResults[i] = PermissionHelper.isPermissionGranted(this, permissions[i])
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
        }
        // Dispatched whatever requestCode is; PermissionDispatcher routes it to the registered
        // listener.
        PermissionDispatcher.getInstance().dispatchResult(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super runs only when RequestCodeHandler does not claim the request code.
        if(!RequestCodeHandler.getInstance().handleResult(requestCode)){
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
