/*
 * Receives the results that the WeChat SDK delivers for this app. onCreate and onNewIntent give
 * each incoming intent to IWXAPI.handleIntent, which calls back onResp. onResp looks up the
 * WXCallback registered under "SHARE". It maps a denied result to onError and a cancel to
 * onCancel. On success it trades the auth code for a token through AccessTokenCallback and then
 * UserInfoCallback. The activity finishes straight after queuing the request, so later results
 * reach the caller only through the callback.
 */
package wind.pbcopinion.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import wind.pbcopinion.webspread.callback.CallbackManager;
import wind.pbcopinion.webspread.callback.WXCallback;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // handleIntent parses the SDK's extras and calls onReq or onResp on this handler.
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current when the SDK reuses an existing instance instead of
        // creating one.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        // If no callback is registered, there is no one to report to, so the activity just closes.
        WXCallback callback = CallbackManager.getInstance().getCallback("SHARE");
        if (callback == null) {
            finish();
            return;
        }
        // Error codes other than the three listed fall to default, which finishes without calling
        // the callback.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (callback != null) {
                    callback.onError();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast requires the ERR_OK response to be a SendAuth.Resp, the reply to a
                // login request.
                SendAuth.Resp response = (SendAuth.Resp) baseResp;
                if (response != null) {
                    // With code "abc" the query ends in &code=abc&grant_type=authorization_code.
                    // The code is single-use, so the exchange is made once per response.
                    String accessUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                            "appid=" +
                            "YOUR_WX_APP_ID" +
                            "&secret=" +
                            "YOUR_WX_APP_SECRET" +
                            "&code=" + response.code +
                            "&grant_type=authorization_code";
                    OkHttpClient httpClient = new OkHttpClient()
                            .newBuilder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .build();

                    Request.Builder request = new Request.Builder().url(accessUrl);
                    request.get();
                    Call call = httpClient.newCall(request.build());
                    // enqueue returns at once, so the exchange goes on in the background after
                    // finish() below.
                    call.enqueue(new AccessTokenCallback(this, callback));
                }
                break;
            default:
                break;
        }
        // Every path except the early return for a missing callback reaches this finish.
        finish();
    }
}
