/*
 * Finishes the first step of the WeChat login chain. It reads openid and access_token from the
 * token exchange's JSON reply and builds a userinfo GET request from them on a fresh OkHttp
 * client. That reply goes to UserInfoCallback. A network failure, or any exception while parsing
 * or building the request, reports through the WXCallback's onError.
 */
package wind.pbcopinion.wxapi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import wind.pbcopinion.webspread.callback.WXCallback;

final class AccessTokenCallback implements Callback {


    final WXEntryActivity activity;
    final WXCallback callback;

    AccessTokenCallback(WXEntryActivity activity, WXCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        callback.onError();
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            // string() reads the whole body at once, and getString throws if either key is absent,
            // so a reply with no token lands in the catch below.
            JSONObject json = new JSONObject(response.body().string());
            String openId = json.getString("openid").trim();
            String accessToken = json.getString("access_token").trim();
            // For access_token "T" and openid "O" this yields ...userinfo?access_token=T&openid=O,
            // with no URL encoding applied.
            String userUrl = "https://api.weixin.qq.com/sns/userinfo?" +
                    "access_token=" +
                    accessToken +
                    "&openid=" +
                    openId;
            // 再次构建新的请求，获取用户信息
            OkHttpClient httpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build();

            Request.Builder request = new Request.Builder().url(userUrl);
            request.get();
            Call newcall = httpClient.newCall(request.build());
            // The same activity and WXCallback are passed on, so the second reply reports to the
            // caller that started the login.
            newcall.enqueue(new UserInfoCallback(activity, callback));
        } catch (Exception e) {
            callback.onError();
        }

    }
}
