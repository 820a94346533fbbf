package wind.pbcopinion.webspread.plugin;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.identity.UuidManager;

/**
 * Asks the update service for plugin update info with a GET. The query carries the uuid as
 * session, the local plugin version, the app version name and the app store. The reply goes to
 * UpdateCheckCallback on OkHttp's thread, and the flags and context are kept only for that
 * callback.
 */
final class UpdateCheckTask implements Runnable {
    final PluginManager owner;
    final Boolean[] flags;
    final Context context;

    UpdateCheckTask(PluginManager owner, Boolean[] flags, Context context) {
        this.owner = owner;
        this.flags = flags;
        this.context = context;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void run() {
        String versionName = BaseApplication.getInstance().getAppInfo().getVersionName();
        String appstore = BaseApplication.getInstance().getAppInfo().getAppStore();
        // Called only for its side effect; the returned instance is discarded before the static
        // getUuid is read.
        UuidManager.getInstance();
        String url = "http://cgi.service-host.example/netmonitor/sys/updateinfo.do?session="
                + UuidManager.getUuid() + "&currentinfo=" + owner.getLocalVersion()
                + "&appver=" + versionName + "&appstore=" + appstore;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new UpdateCheckCallback(this));
    }
}
