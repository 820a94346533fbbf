/*
 * Reports the outcome of a WeChat login to the page for one callback id. On success it stores the
 * unionid through UuidManager and replies with the full entity. It then submits the user info
 * through PluginManager with the host's handler, once for each unionid. Errors and cancellations
 * reply with different body codes.
 */
package wind.pbcopinion.webspread.bridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import wind.pbcopinion.identity.UuidManager;
import wind.pbcopinion.webspread.model.H5Response;
import wind.pbcopinion.webspread.model.H5ResponseBody;
import wind.pbcopinion.webspread.model.WXEntity;
import wind.pbcopinion.webspread.plugin.PluginManager;
import wind.pbcopinion.webspread.attachment.H5Responses;
import wind.pbcopinion.webspread.callback.WXCallback;

final class WxLoginHandler implements WXCallback {

    private final NativeBridge host;
    private final String callbackId;

    WxLoginHandler(NativeBridge host, String callbackId) {
        this.host = host;
        this.callbackId = callbackId;
    }

    @Override
    public final void onSuccess(WXEntity entity) {
        // 保存UUID
        UuidManager.getInstance();
        UuidManager.saveUuid(entity.unionid);
        H5Response result = new H5Response();
        result.code = "success";
        H5ResponseBody body = new H5ResponseBody(0);
        body.wxentity = entity;
        result.body = body;
        // The reply is sent before the info submission, so the page does not wait for it.
        host.callJsWithArg(JSON.toJSONString(result), callbackId);
        // 上报用户信息
        if (entity != null && !TextUtils.isEmpty(entity.unionid)) {
            PluginManager.getInstance();
            // isWxInfoSubmitted is checked first, so a repeat login with the same unionid does not
            // submit again.
            if (!PluginManager.isWxInfoSubmitted(entity.unionid)) {
                PluginManager.getInstance().submitWxInfo(host.handler, entity.unionid);
            }
        }
    }

    @Override
    public final void onError() {
        H5Responses.ResponseBuilder builder = new H5Responses.ResponseBuilder();
        builder.setCode("error");
        builder.setBody(new H5ResponseBody(-1));
        host.callJsWithArg(builder.toJson(), callbackId);
    }

    @Override
    public final void onCancel() {
        H5Responses.ResponseBuilder builder = new H5Responses.ResponseBuilder();
        builder.setCode("error");
        builder.setBody(new H5ResponseBody(-2));
        // Using -2 for cancel and -1 for error lets the page tell a user cancel apart from a
        // failure.
        host.callJsWithArg(builder.toJson(), callbackId);
    }
}
