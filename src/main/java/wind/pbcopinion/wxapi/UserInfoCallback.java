/*
 * Ends the login chain. It maps the userinfo JSON body to a WXEntity with JsonUtil and hands it to
 * the WXCallback's onSuccess. A network failure or a parse exception goes to onError.
 */
package wind.pbcopinion.wxapi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import wind.pbcopinion.util.json.JsonUtil;
import wind.pbcopinion.webspread.callback.WXCallback;
import wind.pbcopinion.webspread.model.WXEntity;

final class UserInfoCallback implements Callback {
    final WXEntryActivity activity;
    final WXCallback callback;

    UserInfoCallback(WXEntryActivity activity, WXCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Like onResponse, this runs on an OkHttp worker thread, so the WXCallback is invoked off
        // the main thread.
        callback.onError();
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            WXEntity user = JsonUtil.fromJson(response.body().string(), WXEntity.class);
            if (callback != null) {
                callback.onSuccess(user);
            }
        } catch (Exception e) {
            callback.onError();
        }

    }
}
