/*
 * Receives the outcome of SplashActivity's storage permission request and finishes that activity
 * in every case. When permission is granted, it reads the saved plugin update record from the
 * "plugin_update" preferences and picks the next screen from it. Both negative outcomes show the
 * same exit toast and open nothing.
 */
package wind.pbcopinion;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.util.ToastUtil;
import wind.pbcopinion.util.json.JsonUtil;
import wind.pbcopinion.webspread.PluginRecoverActivity;
import wind.pbcopinion.webspread.model.PluginInfo;
import wind.pbcopinion.webspread.permission.PermissionHelper;
import wind.pbcopinion.webspread.plugin.PluginManager;

final class SplashPermissionCallback implements PermissionHelper.LocationPermissionListener {
    final SplashActivity activity;

    SplashPermissionCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionGranted() {
        // The recovery screen opens only when a saved package path is present, the file exists,
        // and PluginManager.isSameMd5 accepts it against info.md5. Otherwise the guide opens on
        // first use and the main screen after it.
        boolean isNeedRecover = false;
        PluginManager.getInstance();
        // The stored JSON string defaults to empty when the key is missing. The null check below
        // covers a missing or unparsed record.
        PluginInfo info = JsonUtil.fromJson(BaseApplication.getInstance().getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                .getString("plugin_update_info", ""), PluginInfo.class);
        // 已保存的插件包存在且校验通过时进入恢复页
        if (null != info && !TextUtils.isEmpty(info.pluginZipPath)) {
            // The && checks that the file exists before the zip is passed to the call whose result
            // isSameMd5 compares with info.md5.
            File infoZipFile = new File(info.pluginZipPath);
            if (infoZipFile.exists() && PluginManager.isSameMd5(info.md5,
                    com.alipay.share.sdk.openapi.a.a.a(infoZipFile))) {
                isNeedRecover = true;
            }
        }
        if (isNeedRecover) {
            Intent recoverIntent = new Intent(activity, PluginRecoverActivity.class);
            activity.startActivity(recoverIntent);
            activity.finish();
        } else {
            // "app_first_used" defaults to true, so with nothing stored yet the guide opens rather
            // than the main screen.
            Intent mainIntent = new Intent(activity, BaseApplication.getInstance().getSharedPreferences("plugin_update", Context.MODE_PRIVATE)
                    .getBoolean("app_first_used", true) ? GuideActivity.class : PbcMainActivity.class);
            // CLEAR_TOP makes an existing instance of the target in the task come to the top,
            // finishing anything above it.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(mainIntent);
            activity.finish();
        }
    }

    @Override
    public final void onPermissionDenied() {
        // Denial and refusal end the same way: the same toast, then the splash finishes with no
        // next screen.
        ToastUtil.show("应用将退出", Toast.LENGTH_SHORT);
        activity.finish();
    }

    @Override
    public final void onPermissionRefused() {
        ToastUtil.show("应用将退出", Toast.LENGTH_SHORT);
        activity.finish();
    }
}
