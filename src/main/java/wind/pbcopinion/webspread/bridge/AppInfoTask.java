/*
 * Builds a JSON reply for the page that holds only the app and device fields it asked for, then
 * passes it with the callback id to host.callJsWithArg. run() splits the comma-separated request
 * and fills one H5ResponseAppInfo field for each recognised name. The reply code is always
 * success, even when no name matched.
 */
package wind.pbcopinion.webspread.bridge;

import android.os.Build;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.List;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.webspread.model.H5Response;
import wind.pbcopinion.webspread.model.H5ResponseAppInfo;
import wind.pbcopinion.webspread.model.H5ResponseBody;

final class AppInfoTask implements Runnable {

    private final NativeBridge host;
    private final String featureList;
    private final String callbackId;

    AppInfoTask(NativeBridge host, String featureList, String callbackId) {
        this.host = host;
        this.featureList = featureList;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        // featureList must not be null. Names must match exactly and are not trimmed, so
        // "client_type, app_version" fills client_type but not app_version because of its leading
        // space. Unknown or repeated names do no harm.
        List<String> features = Arrays.asList(featureList.split(","));
        H5ResponseAppInfo appInfo = new H5ResponseAppInfo();
        for (String feature : features) {
            if ("terminal_type".equals(feature)) {
                appInfo.terminal_type = BaseApplication.getInstance().getString(R.string.sky_clientType);
            }
            if ("terminal_flag".equals(feature)) {
                appInfo.terminal_flag = BaseApplication.getInstance().getString(R.string.TerminalFlag);
            }
            if ("software_type".equals(feature)) {
                appInfo.software_type = BaseApplication.getInstance().getString(R.string.softType);
            }
            if ("client_type".equals(feature)) {
                appInfo.client_type = "android";
            }
            if ("app_version".equals(feature)) {
                appInfo.app_version = BaseApplication.getInstance().getAppInfo().getVersion();
            }
            if ("app_channel".equals(feature)) {
                appInfo.app_channel = BaseApplication.getInstance().getAppInfo().getChannel();
            }
            if ("app_system".equals(feature)) {
                // No separator is added, so a release of "9" gives "Android9".
                appInfo.app_system = "Android" + Build.VERSION.RELEASE;
            }
        }
        H5Response result = new H5Response();
        result.code = "success";
        H5ResponseBody body = new H5ResponseBody(0);
        body.appInfo = appInfo;
        result.body = body;
        // Fields that were not requested stay null, and fastjson leaves null fields out of the
        // JSON by default.
        host.callJsWithArg(JSON.toJSONString(result), callbackId);
    }
}
