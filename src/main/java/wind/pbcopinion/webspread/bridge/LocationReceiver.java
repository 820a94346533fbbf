/*
 * Receives a location fix and replies to the page request whose callback id was stored under
 * startLocation. It sends the address on success and a failure message otherwise.
 */
package wind.pbcopinion.webspread.bridge;

import com.alibaba.fastjson.JSON;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import wind.pbcopinion.webspread.model.H5Response;
import wind.pbcopinion.webspread.model.H5ResponseBody;

final class LocationReceiver implements BDLocationListener {

    private final NativeBridge host;

    LocationReceiver(NativeBridge host) {
        this.host = host;
    }


    @Override
    public final void onReceiveLocation(BDLocation location) {
        // Stopping first means each start() produces a single reply; locationClient must be
        // non-null here.
        host.locationClient.stop();
        String callbackId = host.callbackMap.get("startLocation");
        // A fix that has no address also counts as a failure.
        if (location != null && location.getAddress() != null) {
            Address address = location.getAddress();
            H5Response result = new H5Response();
            result.code = "success";
            H5ResponseBody body = new H5ResponseBody(0);
            body.address = address;
            result.body = body;
            host.callJsWithArg(JSON.toJSONString(result), callbackId);
        } else {
            H5Response result = new H5Response();
            result.code = "error";
            result.description = "定位失败";
            host.callJsWithArg(JSON.toJSONString(result), callbackId);
        }
    }

    @Override
    public final void onConnectHotSpotMessage(String msg, int errorcode) {
    }
}
