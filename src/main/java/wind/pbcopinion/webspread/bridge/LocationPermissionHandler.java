/*
 * Handles the result of a location permission check for one page request. When permission is
 * granted it records the callback id, then either starts the location client or reports that
 * location services are off. When permission is denied it reports an error. LocationReceiver later
 * reads the stored id to send its reply.
 */
package wind.pbcopinion.webspread.bridge;

import com.alibaba.fastjson.JSON;

import wind.pbcopinion.util.net.NetworkUtil;
import wind.pbcopinion.webspread.error.ErrorMessages;
import wind.pbcopinion.webspread.model.H5Response;
import wind.pbcopinion.webspread.model.H5ResponseBody;
import wind.pbcopinion.webspread.permission.PermissionHelper;

/**
 * 定位权限处理监听器
 */
final class LocationPermissionHandler implements PermissionHelper.LocationPermissionListener {

    private final NativeBridge host;
    private final String callbackId;

    LocationPermissionHandler(NativeBridge host, String callbackId) {
        this.host = host;
        this.callbackId = callbackId;
    }

    @Override
    public final void onPermissionGranted() {
        // The id is stored under the key startLocation, so a newer request replaces the callback
        // id of an older one.
        host.callbackMap.put("startLocation", callbackId);
        boolean isLocationEnabled = NetworkUtil.isLocationEnabled();
        if (!isLocationEnabled) {
            H5Response result = new H5Response();
            result.code = "error";
            result.body = new H5ResponseBody(-9999);
            result.description = ErrorMessages.getErrorMessage(-9999);
            host.callJsWithArg(JSON.toJSONString(result), callbackId);
        } else {
            if (host.locationClient != null) {
                // With no location client, nothing is sent back to the page.
                host.locationClient.start();
            }
        }
    }

    @Override
    public final void onPermissionDenied() {
        H5Response result = new H5Response();
        result.code = "error";
        // No body is set here, so unlike the -9999 case the page gets no numeric body code.
        result.description = "您还未授予定位权限";
        host.callJsWithArg(JSON.toJSONString(result), callbackId);
    }

    @Override
    public final void onPermissionRefused() {

    }
}
